/*
 * Audio list screen built on AudioListActivity: the constructor hands the superclass this screen's
 * playlist manager and arrays and swaps in its own connection, progress, seek and callback
 * objects, each holding this screen. Those objects call back through the static hooks here.
 * updateControls runs after every change the connection settles, and it restarts the label's
 * blinking from a lit state. onStop halts the blinking until the next updateControls.
 */
package net.mivorio.dev354080.app396480;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

/**
 * Audio list screen whose time label blinks while playback is paused. Its track info shows a
 * file's tags or a live stream's server status.
 */
public class Audio48537 extends AudioListActivity {
    /**
     * The screen's debug flag, which the connections hand to the service through isDebug.
     */
    private static boolean debug = false;

    boolean serviceBound;
    boolean cacheBound;
    /**
     * Set for a screen recreated from saved state: once connected, its list goes back to the
     * service's track.
     */
    boolean restoreFlag;
    /**
     * The current-time label, looked up in onCreate after the layout is set, and the view the
     * blink timer and updateControls act on.
     */
    View blinkView;
    boolean blinkVisible;
    /**
     * Started only by startBlinking and stopped by updateControls and onStop, so at most one
     * blinking run goes on at a time.
     */
    private final RepeatingTimer blinkTimer = new RepeatingTimer(new BlinkTask(this));

    public Audio48537() {
        // The four arrays give each track's file, title, description and type, read by the
        // superclass.
        super(Audio48537_PlaylistManager.class, R.array.Audio48537_track_files, R.array.Audio48537_track_titles,
                R.array.Audio48537_track_descriptions, R.array.Audio48537_track_types);
        // These replace the superclass's fields after super() returns, so all later binding and
        // seeking goes through this screen's own objects.
        serviceConnection = new PlaybackServiceConnection(this);
        cacheConnection = new CacheServiceConnection2(this);
        progressTask = new ProgressUpdater2(this);
        seekListener = new SeekBarChangeListener2(this);
    }

    static boolean isDebug() {
        return debug;
    }

    /**
     * A paused service's time label blinks.
     */
    static void startBlinking(Audio48537 screen) {
        screen.blinkTimer.start();
    }

    /**
     * Marks the service's current track in this list, which may be another copy of the service's.
     */
    static void restoreSelection(Audio48537 screen) {
        screen.playlist.setCurrentIndex(screen.audioService.getPlaylist().getCurrentIndex());
    }

    /**
     * Scrolls to the index restoreSelection copied from the service, so it runs after that step.
     */
    static void restoreScroll(Audio48537 screen) {
        screen.getListView().setSelection(screen.playlist.getCurrentIndex());
    }

    /**
     * The connection has settled which list both sides play: the bar and rows show it.
     */
    static void onConnectionReady(Audio48537 screen) {
        screen.updateControls();
    }

    @Override
    void updateControls() {
        super.updateControls();
        // The label is lit, and blinks again only while paused.
        blinkTimer.stop();
        // Reset together with VISIBLE so that the flag and the shown label agree before any new
        // blinking starts.
        blinkVisible = false;
        blinkView.setVisibility(View.VISIBLE);
        // With no bound service the label simply stays lit.
        if (audioService != null && audioService.isPaused()) startBlinking(this);
    }

    @Override
    Playlist getManagedPlaylist() {
        // The manager's static current playlist is the list this screen shows and saves.
        return Audio48537_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagedPlaylist(Playlist list) {
        Audio48537_PlaylistManager.setCurrentPlaylist(list);
    }

    @Override
    void getTrackInfo(AudioItem item) {
        // Five handlers: file tags, live-stream status, a track error, a failed fetch as a toast;
        // each one holds the item it reports on, except the toast.
        fetchTrackInfo(item, new TrackInfoCallback2(this, item), new StreamInfoCallback(this, item),
                new TrackInfoErrorTask2(this, item), new TrackInfoFailureToast2(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh screen, which keeps its own list position.
        restoreFlag = savedInstanceState != null;
        blinkView = findViewById(R.id.time_current);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return createDialog(id, new DialogClickListener2(this), new DialogCancelListener2(this),
                new CancelTaskListener22(this), new RestoreScrollTask2(this, trackInfoView));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Without this the timer would keep toggling the label of a stopped screen.
        blinkTimer.stop();
    }
}
