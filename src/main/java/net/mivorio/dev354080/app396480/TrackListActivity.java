/*
 * Shows a track list built from resource arrays. onStart binds the playback service and the audio
 * cache service and registers for playback state and cache load broadcasts, and onStop undoes all
 * three. Each connection and each broadcast starts a cache pass through syncCache, and runSync
 * keeps at most one pass running. A tap hands the same playlist object to the playback service and
 * plays from the tapped position. getCacheFileName, createPlaylist and syncCache are non-final, so
 * a screen in this package can override them to show another list through the same lifecycle.
 */
package net.mivorio.dev354080.app396480;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;

/**
 * Track list: a tap plays the track through the playback service, and each row shows the track's
 * audio cache state, which CacheSyncTask keeps in step with playback. Audio48570 is the same list
 * over a playlist that its manager loads.
 */
public class TrackListActivity extends SherlockListActivity {
    /**
     * These lists are players, not the soundboard, to the service.
     */
    static final int PLAYER_TYPE_PLAYER = 0;

    /**
     * Static, so one policy object serves every instance of the screen.
     */
    private static HomeUpPolicy homeUpPolicy = new HomeUpPolicy();

    /**
     * Built once in onCreate. The same object goes to the adapter and to the playback service.
     */
    Playlist playlist;
    /**
     * Null until the playback service connects. onListItemClick does nothing with the service
     * while this is null.
     */
    AudioService audioService;
    /**
     * Set by cacheConnection and cleared when that service disconnects.
     */
    AudioCacheService cacheService;

    /**
     * The running cache pass. A newer pass replaces it, and onStop cancels it.
     */
    private AsyncTask syncTask;

    /**
     * Both connections cast the binder to ServiceBinder and then to the service class they bound.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            audioService = (AudioService) ((ServiceBinder) binder).getService();
            // Both connections start a pass, so whichever service connects second starts one with
            // both fields set.
            syncCache();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the field is cleared; the binding stays until onStop unbinds it.
            audioService = null;
        }
    };

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
            // A switch to another file arrives later as AudioCache LOADED, which syncs again.
            cacheService.requestLoad(getCacheFileName());
            ((PlaylistAdapter) getListAdapter()).setCache(cacheService);
            // Runs after the adapter has been given the cache, so the pass's redraws can show
            // cache states.
            syncCache();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The adapter loses the cache together with the field, so rows stop reading a service
            // that is gone.
            cacheService = null;
            ((PlaylistAdapter) getListAdapter()).setCache(null);
        }
    };

    /**
     * Playback state changes and a newly loaded cache file each call for a cache pass. The rows
     * show the loaded file's states at once, as the pass redraws them only when it changes one.
     */
    private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((PlaylistAdapter) getListAdapter()).notifyDataSetChanged();
            // Goes through runSync, so each broadcast cancels the pass still running and a burst
            // of broadcasts leaves only the last pass to finish.
            syncCache();
        }
    };

    /**
     * Cached entries stay playable while their file is there.
     */
    static boolean isProtected(TrackListActivity activity, String key) {
        // Resolves the key to a path through the cache service and checks for the file on disk.
        // cacheService is not null-checked, so the cache service must be connected when this is
        // called.
        return new File(activity.cacheService.getPath(key)).exists();
    }

    /**
     * The cache file whose entries the rows show.
     */
    String getCacheFileName() {
        // The fixed name passed to requestLoad each time the cache service connects.
        return "TrackListActivity_cache.dat";
    }

    /**
     * The list's tracks, straight from its arrays, which name no remote playlist.
     */
    Playlist createPlaylist() {
        // The four arrays are passed in the order files, titles, descriptions, types.
        return new PlaylistExpander(this).setName("TrackList/playlist_396480_354080_tracklist")
                .setTracks(this, R.array.TrackListActivity_track_files, R.array.TrackListActivity_track_titles,
                        R.array.TrackListActivity_track_descriptions, R.array.TrackListActivity_track_types)
                .build();
    }

    /**
     * Starts a cache pass over the list.
     */
    void syncCache() {
        // A new task for each pass, because an AsyncTask can be executed only once.
        CacheSyncTask task = new CacheSyncTask();
        // The activity is set before runSync executes the task.
        task.activity = this;
        runSync(task);
    }

    /**
     * Runs a screen's cache task in place of the pass still running, whose result would be stale.
     */
    final void runSync(AsyncTask task) {
        // cancel(true) may interrupt the older pass's thread, and that task then finishes through
        // onCancelled instead of onPostExecute.
        if (syncTask != null) syncTask.cancel(true);
        syncTask = task;
        // execute uses AsyncTask's default executor, which runs tasks one at a time.
        task.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        Analytics.initialize(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configureActionBar(actionBar, false, homeUpPolicy.shouldUseHomeAsUp(this, "button_grid"));
            ActionBarHelper.applyIndex(this, actionBar, ActionBarHelper.computeIndex(this));
        }

        // The list has no player bar: everything from the track title down is hidden.
        LinearLayout content = (LinearLayout) findViewById(R.id.contentLayout);
        // Hides track_title and every child after it, while earlier children stay visible. For
        // example, if track_title is child 2 of 5, children 2, 3 and 4 are hidden. track_title
        // must be a direct child of contentLayout: otherwise indexOfChild returns -1 and
        // getChildAt(-1) returns null.
        for (int i = content.indexOfChild(findViewById(R.id.track_title)); i < content.getChildCount(); i++) {
            content.getChildAt(i).setVisibility(View.GONE);
        }

        playlist = createPlaylist();
        // The adapter starts with no cache and receives one when cacheConnection connects.
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row));
        // The volume keys adjust music volume on this screen even when nothing is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHooks.onCreateLayout(this, content);
        AppInitializer.initialize(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHooks.onStart(this);

        // BIND_AUTO_CREATE creates each service if it is not running. Their connection callbacks
        // arrive later on the main thread.
        bindService(new Intent(this, AudioService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        // Adding the DEFAULT category to the filter lets broadcasts that carry it match, and
        // broadcasts without categories still match.
        IntentFilter filter = new IntentFilter("net.mivorio.dev354080.app396480.broadcast.STATE_CHANGED");
        filter.addAction(AudioCacheService.ACTION_LOADED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(syncReceiver, filter);

        Analytics.startSession(this, getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityLifecycleHooks.onResume(this);
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHooks.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // A pass still running is cancelled before the services are unbound.
        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }
        // Must stay paired with the registration in onStart, because unregistering a receiver that
        // is not registered throws.
        unregisterReceiver(syncReceiver);
        // unbindService does not call onServiceDisconnected, so audioService and cacheService keep
        // their old values until the next connection.
        unbindService(serviceConnection);
        unbindService(cacheConnection);

        ActivityLifecycleHooks.onStop(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHooks.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The helper sees the item first, and only items it does not handle reach the base class.
        return ActionBarHelper.handleItemSelected(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Plays the tapped track. The service is handed this very playlist, so its moves show in the
     * rows.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Before the playback service connects, a tap reaches only the base class call.
        if (audioService != null) {
            // The playlist and player type are set on every tap, before the play command, so the
            // command plays from this list.
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(PLAYER_TYPE_PLAYER);
            // The intent targets the bound service's own class and play action and carries the
            // tapped position as the track index.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra(AudioService.EXTRA_TRACK_INDEX, position);
            startService(intent);
            Analytics.trackEvent("Audio", "Play", getClass().getSimpleName());
        }
        super.onListItemClick(listView, view, position, id);
    }
}
