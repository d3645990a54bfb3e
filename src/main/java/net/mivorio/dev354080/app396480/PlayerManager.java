/*
 * Owns one MediaPlayer and tracks whether it may be driven. The constructor makes this object the
 * player's prepared, completion and error listener, and one of the open methods sets the source
 * and starts preparing in the background. Only after onPrepared sets ready do position and
 * duration report real values. Every callback passes this manager to the service, so the service
 * can tell which player spoke. Calls run open once, then wait for onPrepared before start, pause
 * or seek, and release ends all use.
 */
package net.mivorio.dev354080.app396480;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * One MediaPlayer of the playback service, for one source: an asset, a cached file or a URL. It
 * prepares asynchronously and hands the player's events to the service, which ignores those of a
 * manager it has already replaced.
 */
final class PlayerManager implements PlaybackController, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private final AudioService service;
    /** The file path or URL played, null for an asset. */
    private final String url;
    private final MediaPlayer player = new MediaPlayer();
    /** Prepared and neither failed nor released: only then may the player start, pause or seek. */
    private boolean ready;

    PlayerManager(AudioService service, String url) {
        this.service = service;
        this.url = url;
        // The stream type is set here, before any data source, because it must be chosen before
        // the player prepares.
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    /** Starts preparing the file path or URL given to the constructor. */
    void open() throws IOException {
        player.setDataSource(url);
        // Returns at once; onPrepared or onError reports the outcome later, and ready stays false
        // until then.
        player.prepareAsync();
    }

    /**
     * Starts preparing an asset. The player keeps its own copy of the descriptor; the asset's is
     * left open, as MetadataTask leaves its own, to be closed when collected.
     */
    void open(AssetFileDescriptor asset) throws IOException {
        player.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
        player.prepareAsync();
    }

    String getUrl() {
        return url;
    }

    void start() {
        player.start();
    }

    void pause() {
        player.pause();
    }

    void seekTo(int ms) {
        player.seekTo(ms);
    }

    void setVolume(float volume) {
        player.setVolume(volume, volume);
    }

    /** The position in ms, -1 while the player is not ready. */
    int getPosition() {
        // The guard keeps an unprepared or released player from being queried, and -1 lets callers
        // tell "no value" apart from position 0.
        return ready ? player.getCurrentPosition() : -1;
    }

    /** The length in ms, -1 while the player is not ready. */
    int getDuration() {
        return ready ? player.getDuration() : -1;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void release() {
        // Cleared first so getPosition and getDuration stop touching the player as soon as it is
        // released.
        ready = false;
        player.release();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set before notifying, so the service can already read position and duration inside its
        // callback.
        ready = true;
        service.onPlayerPrepared(this);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        service.onPlayerCompletion(this);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Cleared so that later position and duration queries return -1 instead of reaching the
        // failed player.
        ready = false;
        service.onPlayerError(this);
        // Handled: the player must not also report a completion.
        return true;
    }
}
