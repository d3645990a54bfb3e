/*
 * Changes the player screen by passing a different manager class and track arrays to the base
 * constructor and by overriding the factory methods the base calls in onCreate and during a track
 * info fetch; all state and the life cycle stay in the base.
 */
package net.mivorio.dev354080.app396480;

import android.content.ServiceConnection;

/**
 * The classic player: PlayerActivity's screen for live streams only, with its own connections
 * (its cache file is Audio48611_cache.dat), blink runnable and stream info listener. Its list
 * comes from Audio48611_PlaylistManager, as PlayerActivity's from its own.
 */
public class LegacyPlayerActivity extends PlayerActivity {

    public LegacyPlayerActivity() {
        // The base derives its action prefix, playlist file and list name from this manager's
        // simple name, so all of them change with it; the four arrays go in the order files,
        // titles, descriptions, types.
        super(Audio48611_PlaylistManager.class, R.array.Audio48611_track_files, R.array.Audio48611_track_titles,
                R.array.Audio48611_track_descriptions, R.array.Audio48611_track_types);
    }

    @Override
    Playlist getManagedPlaylist() {
        // The base reads this when the manager reports a loaded or expanded list.
        return Audio48611_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagedPlaylist(Playlist list) {
        Audio48611_PlaylistManager.setCurrentPlaylist(list);
    }

    @Override
    ServiceConnection newServiceConnection() {
        return new LegacyAudioServiceConnection(this);
    }

    @Override
    ServiceConnection newCacheConnection() {
        return new LegacyCacheServiceConnection(this);
    }

    @Override
    Runnable newBlinkRunnable() {
        return new LegacyViewBlinkRunnable(this);
    }

    @Override
    MetadataListener newStreamInfoListener(AudioItem item) {
        return new LiveTrackInfoMetadataListener(this, item);
    }
}
