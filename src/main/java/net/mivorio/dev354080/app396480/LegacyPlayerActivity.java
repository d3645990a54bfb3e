package net.mivorio.dev354080.app396480;

import android.content.ServiceConnection;

/**
 * The classic player: PlayerActivity's screen for live streams only, with its own connections
 * (its cache file is Audio48611_cache.dat), blink runnable and stream info listener. Its streams
 * need no expanding, so the list is made from its arrays at once and Audio48611_PlaylistManager
 * has nothing to load or expand for it.
 */
public class LegacyPlayerActivity extends PlayerActivity {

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

    @Override
    void createPlaylist() {
        showPlaylist(new PlaylistExpander(this).setName("Audio48611/playlist_396480_354080_48611")
                .setTracks(this, R.array.Audio48611_track_files, R.array.Audio48611_track_titles,
                        R.array.Audio48611_track_descriptions, R.array.Audio48611_track_types)
                .build());
    }
}
