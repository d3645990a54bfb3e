/*
 * Track list that builds its rows asynchronously: createPlaylist returns null and asks
 * Audio48570_PlaylistManager to LOAD the saved file, and playlistReceiver takes the manager's
 * answer. A NOT_LOADED answer leads to expandPlaylist, which sends EXPAND; the manager's later
 * EXPANDED answer, like LOADED, puts the manager's current playlist into the list and adapter.
 * Every adopted list is followed by syncCache, which copies the bound services into this class's
 * fields and runs RefreshCacheTask through runSync. The receiver stays registered until onDestroy.
 */
package net.mivorio.dev354080.app396480;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Track list whose arrays name a remote playlist, so the list comes from its playlist manager:
 * the saved expansion, or else a new expansion of the arrays. Rows show cache states kept in step
 * by RefreshCacheTask; playing and binding are TrackListActivity's.
 */
public class Audio48570 extends TrackListActivity {
    /**
     * Prefix of this manager's own actions and broadcasts; the extras' prefix names no screen.
     */
    private static final String MANAGER = "net.mivorio.dev354080.app396480.Audio48570.PlaylistManager.";
    private static final String EXTRA = "net.mivorio.dev354080.app396480.PlaylistManager.extra.";
    /**
     * LOAD and EXPAND both name this file, so an expansion saved now is what the next LOAD reads.
     */
    private static final String PLAYLIST_FILE = "Audio48570_playlist.json";

    /**
     * The bound services under the names RefreshCacheTask reads; syncCache copies them over.
     */
    AudioService service;
    AudioCacheService audioCache;

    /**
     * A loaded or expanded playlist becomes the list; when no saved one loads, the arrays are
     * expanded.
     */
    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only the manager's three broadcasts, so anything not ending in
            // NOT_LOADED is LOADED or EXPANDED.
            if (intent.getAction().endsWith(".PLAYLIST_NOT_LOADED")) {
                expandPlaylist();
            } else {
                // The answer is not in the intent; the manager's static current playlist holds it.
                playlist = Audio48570_PlaylistManager.getCurrentPlaylist();
                ((PlaylistAdapter) getListAdapter()).setPlaylist(playlist);
                // The new rows need cache states of their own, so the cache pass runs after every
                // adopted list.
                syncCache();
            }
        }
    };

    /**
     * Static entry for RefreshCacheTask, which holds this screen in its activity field.
     */
    static boolean isItemProtected(Audio48570 activity, String key) {
        return isProtected(activity, key);
    }

    @Override
    String getCacheFileName() {
        return "Audio48570_cache.dat";
    }

    /**
     * Asks the manager for the saved playlist (at most a day old); the list stays empty until its
     * answer. The receiver lives until onDestroy, so an answer that comes while stopped still
     * counts.
     */
    @Override
    Playlist createPlaylist() {
        IntentFilter filter = new IntentFilter(MANAGER + "broadcast.PLAYLIST_LOADED");
        filter.addAction(MANAGER + "broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction(MANAGER + "broadcast.PLAYLIST_EXPANDED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(playlistReceiver, filter);
        startService(new Intent(MANAGER + "action.LOAD", null, this, Audio48570_PlaylistManager.class)
                .putExtra(EXTRA + "FILENAME", PLAYLIST_FILE));
        // Null leaves the list empty; playlistReceiver fills it when the manager answers.
        return null;
    }

    /**
     * The manager expands the shell it holds (this list's name) with the arrays, fetching the
     * remote playlist, and saves the result for the next load.
     */
    private void expandPlaylist() {
        // The shell is set before EXPAND is sent, as the manager expands the playlist it holds.
        Audio48570_PlaylistManager.setCurrentPlaylist(
                new PlaylistExpander(this).setName("Audio48570/playlist_396480_354080_48570").build());
        startService(new Intent(MANAGER + "action.EXPAND", null, this, Audio48570_PlaylistManager.class)
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audio48570_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio48570_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio48570_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio48570_track_types)
                .putExtra(EXTRA + "FILENAME", PLAYLIST_FILE)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
    }

    @Override
    void syncCache() {
        // RefreshCacheTask reads service and audioCache, not the superclass's names, so they are
        // copied before every pass.
        service = audioService;
        audioCache = cacheService;
        RefreshCacheTask task = new RefreshCacheTask();
        task.activity = this;
        runSync(task);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration made in createPlaylist.
        unregisterReceiver(playlistReceiver);
        super.onDestroy();
    }
}
