/*
 * Player screen whose work begins with one receiver registered in onCreate for both the manager's
 * and the services' broadcasts. The manager's LOADED or EXPANDED answer goes to showPlaylist,
 * which binds both services only once a list exists; onStart rebinds after a stop through the same
 * guard. The connections, runnables, listeners and info callbacks act on this screen through its
 * package fields and static hooks. Service and cache broadcasts run updatePlayerStatus and
 * refreshControls, and the latter starts a fresh cache pass. onStop saves the list, cancels the
 * cache pass and unbinds. Track info goes from the context menu to pendingTrackItem, to the
 * progress dialog, where onPrepareDialog starts a task whose callback opens DIALOG_TRACK_INFO.
 */
package net.mivorio.dev354080.app396480;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.io.File;
import java.io.IOException;

/**
 * The soundboard's twin as a player (player type 0) with a working seek bar: its tracks, a remote
 * playlist among them, come from Audio48571_PlaylistManager (the saved list, else the arrays
 * expanded); a tap plays one through AudioService, the seek bar follows the track and moves it,
 * the time label blinks while paused, each row shows its audio cache state, and a row's context
 * menu shows its track info.
 */
@SuppressWarnings("deprecation")
public class Audio48571 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Handed to the service on binding (isDebug); when set, the service logs its states.
     */
    private static boolean debug = true;

    /**
     * Passed to showDialog: GET_TRACK_INFO is the progress while fetching, TRACK_INFO shows what
     * was fetched.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GET_TRACK_INFO = 3;
    /** The soundboard's context menu group for track info; the item id holds the row position. */
    private static final int GROUP_SHOW_INFO = 6;

    /**
     * The manager's actions and broadcasts start with MANAGER; every manager reads the same
     * extras.
     */
    private static final String MANAGER = "net.mivorio.dev354080.app396480.Audio48571.PlaylistManager.";
    private static final String EXTRA = "net.mivorio.dev354080.app396480.PlaylistManager.extra.";
    /**
     * LOAD, SAVE and EXPAND all name this file, so saves and expansions land where the next load
     * looks.
     */
    private static final String PLAYLIST_FILE = "Audio48571_playlist.json";

    // Set and read by the connections, runnables, listeners, info callbacks and the cache task.
    AudioService service;
    /**
     * Until this is set, the receiver ignores the service's and the cache's broadcasts, since both
     * handlers read service; onStop clears it.
     */
    boolean serviceBound;
    AudioCacheService audioCache;
    boolean cacheBound;
    /**
     * Null until the manager answers; bindServices waits for it.
     */
    Playlist playlist;
    /**
     * Set for a new screen: the first connection shows the list at the service's current track.
     */
    boolean initialScrollPending;
    SeekBar seekBar;
    /**
     * PlayerProgressRunnable reposts this field while playing, so it holds that runnable itself.
     */
    Runnable progressUpdater = new PlayerProgressRunnable(this);
    TextView currentTimeText;
    /**
     * Cleared whenever updatePlayerStatus relights the label for a service that is not paused.
     */
    boolean blinkOn;
    /** The running track info task; cancelling its progress dialog cancels it. */
    Cancellable currentTask;
    /**
     * onPrepareDialog fills the info dialog's views only while this is set.
     */
    boolean showingTrackInfo;
    /**
     * Read by onPrepareDialog; a null or empty title shows the track_has_no_title string.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int scrollOffset;

    /**
     * The row whose info the progress dialog fetches. It is not saved, so a dialog restored with a
     * new screen has none.
     */
    private AudioItem pendingTrackItem;
    /**
     * Inflated once when DIALOG_TRACK_INFO is first created; onPrepareDialog fills this same view
     * each time the dialog is shown.
     */
    private View trackInfoView;
    private final ServiceConnection serviceConnection = new PlayerServiceConnection(this);
    private final ServiceConnection cacheConnection = new PlayerCacheConnection(this);
    /** Set from bindService until unbindService, as the connections report only success. */
    private boolean bindRequested;
    /**
     * Runs PlayerBlinkRunnable; started by showPausedState, stopped when the service is not paused
     * and in onStop.
     */
    private final RepeatingTimer blinkTimer = new RepeatingTimer(new PlayerBlinkRunnable(this));
    /**
     * At most one pass is kept: syncCache cancels the old one before starting another, and onStop
     * cancels it.
     */
    private PlayerCacheSyncTask cacheTask;
    /**
     * Created with the screen on the main thread, so the posted failure and error runnables run
     * there after onPrepareDialog returns.
     */
    private final Handler handler = new Handler();

    /**
     * The manager's answers bring the playlist; the service's changes of state, track and title
     * and the cache's loaded file bring the player bar and the rows up to date, and the service's
     * error shows on the title line.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ((MANAGER + "broadcast.PLAYLIST_NOT_LOADED").equals(action)) {
                // No saved playlist, or one over a day old: the arrays are expanded again.
                expandPlaylist();
            } else if ((MANAGER + "broadcast.ERROR").equals(action)) {
                // A manager error only drops the progress: showPlaylist is not reached, so with no
                // list nothing is bound.
                hideProgress(Audio48571.this);
            } else if (action.startsWith(MANAGER)) {
                showPlaylist(Audio48571_PlaylistManager.getCurrentPlaylist());
            } else if (AudioService.BROADCAST_ERROR.equals(action)) {
                PlayerActivity.showError(Audio48571.this, intent);
            } else if (serviceBound) {
                updatePlayerStatus();
                refreshControls(Audio48571.this);
            }
        }
    };

    /** The screen's debug flag, which the connections hand to the service. */
    static boolean isDebug() {
        return debug;
    }

    /** The progress that stands in the action bar while the manager expands the arrays. */
    static void hideProgress(Audio48571 activity) {
        activity.getSupportActionBar().setDisplayShowCustomEnabled(false);
    }

    /** The fetch is over, done or cancelled: nothing is left to cancel or to fetch. */
    static void clearPendingTrackInfo(Audio48571 activity) {
        activity.pendingTrackItem = null;
        activity.currentTask = null;
    }

    /** New track info opens at its top. */
    static void resetTrackInfoScroll(Audio48571 activity) {
        activity.scrollOffset = 0;
    }

    /** Without the cache the rows show no cache state. */
    static void releaseCache(Audio48571 activity) {
        // The rows are given a null cache as well, so none keeps a reference to the released
        // service.
        activity.audioCache = null;
        ((PlaylistAdapter) activity.getListAdapter()).setCache(null);
    }

    /**
     * A cache entry stays playable while its downloaded file is there. Runs on the cache task's
     * thread.
     */
    static boolean isItemProtected(Audio48571 activity, String key) {
        // The field is read once into a local: releaseCache may null it on the main thread between
        // the test and getPath.
        AudioCacheService cache = activity.audioCache;
        return cache != null && new File(cache.getPath(key)).exists();
    }

    static void setCurrentTimeText(Audio48571 activity, String text) {
        activity.currentTimeText.setText(text);
    }

    static String formatTime(int ms) {
        return TimeFormatter.format(ms);
    }

    /** A pause, found on binding or broadcast later, makes the time label blink. */
    static void showPausedState(Audio48571 activity) {
        activity.blinkTimer.start();
    }

    /** Once per new screen: later connections leave the list where the user put it ... */
    static void clearInitialScroll(Audio48571 activity) {
        activity.initialScrollPending = false;
    }

    /** ... and the first shows it at the current track of the list the connection settled on. */
    static void scrollToCurrentTrack(Audio48571 activity) {
        // Math.max turns a negative index, such as -1, into row 0, the top of the list.
        activity.getListView().setSelection(Math.max(activity.playlist.getCurrentIndex(), 0));
    }

    /**
     * The player bar shows the service's track, its length as the seek bar's range, and the rows'
     * cache states follow the service.
     */
    static void refreshControls(Audio48571 activity) {
        ((TextView) activity.findViewById(R.id.track_title)).setText(activity.service.getNowPlayingText());
        // A negative duration, such as -1, gives the bar a range of 0 instead of a negative
        // maximum.
        activity.seekBar.setMax(Math.max(activity.service.getDuration(), 0));
        // Every player refresh also starts a new cache pass, so the rows follow the service.
        activity.syncCache();
    }

    /**
     * Follows the service's state: the position is polled while playing (PlayerProgressRunnable
     * reposts itself) and the time label blinks while paused.
     */
    void updatePlayerStatus() {
        // Removing first keeps one progress chain queued; without it each broadcast would add
        // another self-reposting runnable.
        seekBar.removeCallbacks(progressUpdater);
        seekBar.post(progressUpdater);
        if (service.isPaused()) {
            showPausedState(this);
        } else {
            // Not paused: the blinking stops and the label is left lit, with the flag to match.
            blinkTimer.stop();
            currentTimeText.setVisibility(View.VISIBLE);
            blinkOn = false;
        }
    }

    /** The service holds this list, whether or not it sounds: only then does a drag seek. */
    final boolean isPlaylistPlaying() {
        // isSamePlaylist is asked, not reference equality, so a copy of the service's list also
        // counts.
        return service != null && playlist != null && playlist.isSamePlaylist(service.getPlaylist());
    }

    /** The manager writes the list (the service's, once adopted) to the file it loads next time. */
    final void savePlaylist() {
        // The manager saves its own current playlist, so this screen's list is handed over first.
        Audio48571_PlaylistManager.setCurrentPlaylist(playlist);
        startService(new Intent(MANAGER + "action.SAVE", null, this, Audio48571_PlaylistManager.class)
                .putExtra(EXTRA + "FILENAME", PLAYLIST_FILE));
    }

    /**
     * The manager adds the arrays' tracks to an empty list of this name, fetching the remote
     * playlist, and saves the result for the next load; a progress shows meanwhile.
     */
    final void expandPlaylist() {
        // Shows the custom view that onCreate set, the indeterminate progress, until hideProgress.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        Audio48571_PlaylistManager.setCurrentPlaylist(
                new PlaylistExpander(this).setName("Audio48571/playlist_396480_354080_48571").build());
        startService(new Intent(MANAGER + "action.EXPAND", null, getApplicationContext(),
                Audio48571_PlaylistManager.class)
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audio48571_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio48571_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio48571_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio48571_track_types)
                .putExtra(EXTRA + "FILENAME", PLAYLIST_FILE)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
    }

    /**
     * Shows the list, then binds the services, so that the connection finds a list to reconcile
     * with the service's.
     */
    final void showPlaylist(Playlist list) {
        // The progress is hidden whichever answer brought the list.
        hideProgress(this);
        playlist = list;
        ((PlaylistAdapter) getListAdapter()).setPlaylist(list);
        // Binding comes last, after playlist is set, which bindServices requires.
        bindServices();
    }

    private void bindServices() {
        // Example: onStart before the manager answers finds playlist null and binds nothing; the
        // answer then comes to showPlaylist, which binds. A second call before onStop finds
        // bindRequested set and does nothing.
        if (playlist != null && !bindRequested) {
            bindRequested = true;
            // The cache first, so that it is there when the playback connection syncs the rows.
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Hands the rows the cache; the task brings its states in step with the service and redraws
     * the rows when one changed. A newer pass replaces one still running.
     */
    private void syncCache() {
        // Without a bound cache there is nothing to sync; the rows keep the cache they had, or
        // none after releaseCache.
        if (audioCache != null) {
            ((PlaylistAdapter) getListAdapter()).setCache(audioCache);
            // cancel(true) ends the older pass so two passes never redraw the rows against each
            // other.
            if (cacheTask != null) cacheTask.cancel(true);
            cacheTask = new PlayerCacheSyncTask();
            cacheTask.activity = this;
            cacheTask.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        Analytics.initialize(this);
        // Shown by expandPlaylist, hidden by hideProgress.
        getSupportActionBar().setCustomView(R.layout.actionbar_indeterminate_progress);
        registerForContextMenu(getListView());

        // This screen serves no shuffle or repeat.
        ((View) findViewById(R.id.indicator_shuffle_box).getParent()).setVisibility(View.GONE);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        currentTimeText = (TextView) findViewById(R.id.time_current);
        // The adapter starts with the list still null; showPlaylist hands it the list later.
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row));
        // A null bundle means a new screen; a recreated one keeps the position the user left.
        initialScrollPending = savedInstanceState == null;

        // Registered for the screen's life, so a playlist that comes while it is stopped still
        // arrives.
        IntentFilter filter = new IntentFilter(MANAGER + "broadcast.PLAYLIST_LOADED");
        filter.addAction(MANAGER + "broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction(MANAGER + "broadcast.PLAYLIST_EXPANDED");
        filter.addAction(MANAGER + "broadcast.ERROR");
        filter.addAction(AudioService.BROADCAST_STATE_CHANGED);
        filter.addAction(AudioService.BROADCAST_TRACK_CHANGED);
        filter.addAction(AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        filter.addAction(AudioService.BROADCAST_ERROR);
        // A cache file loaded in the service changes row states, so it refreshes like a service
        // change.
        filter.addAction(AudioCacheService.ACTION_LOADED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(receiver, filter);
        // A busy manager's answer is still to come; otherwise it is asked for the saved playlist,
        // at most a day old.
        if (!Audio48571_PlaylistManager.isLoadingOrExpanding(this)) {
            startService(new Intent(MANAGER + "action.LOAD", null, this, Audio48571_PlaylistManager.class)
                    .putExtra(EXTRA + "FILENAME", PLAYLIST_FILE));
        }

        // The volume keys then set the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHooks.onCreateLayout(this, (LinearLayout) findViewById(R.id.contentLayout));
        AppInitializer.initialize(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHooks.onStart(this);
        // After a stop this rebinds, provided the list is already known.
        bindServices();
        Analytics.startSession(this, "Audio");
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
        // As on the soundboard, the list is saved unless the manager is still saving or expanding.
        if (playlist != null && !Audio48571_PlaylistManager.isSavingOrExpanding(this)) savePlaylist();
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // Only a screen that asked to bind unbinds, so unbindService never runs for connections
        // never bound.
        if (bindRequested) {
            unbindService(serviceConnection);
            unbindService(cacheConnection);
            bindRequested = false;
            // The connections report only success, so the bound flags are cleared here by hand.
            serviceBound = false;
            cacheBound = false;
            releaseCache(this);
        }
        // Nothing follows the service until it is bound again.
        seekBar.removeCallbacks(progressUpdater);
        blinkTimer.stop();
        ActivityLifecycleHooks.onStop(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHooks.onDestroy(this);
        super.onDestroy();
        // The receiver stays registered through super.onDestroy, matching its registration in
        // onCreate.
        unregisterReceiver(receiver);
        // A late result must not reach a destroyed screen.
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // With no bound service a tap is ignored.
        if (service != null) PlayerActivity.play(this, service, playlist, position);
    }

    /** The player bar's buttons act through the bound service, which holds this list. */
    @Override
    public void onClick(View view) {
        if (service != null) PlayerActivity.control(this, service, view.getId());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The row's position also serves as the item id of the added entry, so
        // onContextItemSelected finds the track again.
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        menu.setHeaderTitle(playlist.getItem(position).getTitle());
        menu.add(GROUP_SHOW_INFO, position, android.view.Menu.NONE, R.string.audio_context_menu_track_info);
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Other groups' items go to the superclass.
        if (item.getGroupId() != GROUP_SHOW_INFO) return super.onContextItemSelected(item);
        // The fetch starts in onPrepareDialog, so a restored progress dialog goes the same way.
        pendingTrackItem = playlist.getItem(item.getItemId());
        showDialog(DIALOG_GET_TRACK_INFO);
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_TRACK_INFO) {
            // Kept so that onPrepareDialog reaches its views.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogClickListener3(this))
                    .setOnCancelListener(new DialogCancelListener3(this))
                    .create();
        } else if (id == DIALOG_GET_TRACK_INFO) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.getting_track_info));
            dialog.setIndeterminate(true);
            dialog.setOnCancelListener(new LoadCancelListener(this));
            return dialog;
        }
        // Unknown ids go to the superclass, which creates no dialog for them.
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO && showingTrackInfo) {
            View view = trackInfoView;
            ((TextView) view.findViewById(R.id.title_text)).setText(trackInfoTitle != null
                    && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
            AudioListActivity.showRow(view, R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
            AudioListActivity.showRow(view, R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
            AudioListActivity.showRow(view, R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
            AudioListActivity.showRow(view, R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text,
                    trackInfoShoutcast);
            AudioListActivity.showRow(view, R.id.description_heading, R.id.description_line,
                    R.id.description_text, trackInfoDescription);
            // Posted, as the scroll view has its size only after the dialog's layout.
            ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollview);
            scrollView.post(new ScrollToPositionRunnable(this, scrollView));
        } else if (id == DIALOG_GET_TRACK_INFO) {
            // The task's callback (or a posted runnable, once this dialog is up) closes the
            // progress dialog and shows the track info dialog or a toast.
            AudioItem item = pendingTrackItem;
            // A progress dialog restored with a new screen has no row to fetch; the posted
            // runnable reports the failure once the dialog is up.
            if (item == null) {
                handler.post(new TrackInfoFailureRunnable(this));
            } else if (item.getTrackType().isLiveStream()) {
                LiveStreamMetadataTask task = new LiveStreamMetadataTask(new TrackInfoCallback3(this, item));
                currentTask = task;
                task.execute(item.getUri());
            } else if (item.isAsset()) {
                try {
                    AssetFileDescriptor descriptor = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
                    MetadataTask task = new MetadataTask(new MetadataInfoCallback(this, item));
                    currentTask = task;
                    task.execute(descriptor);
                } catch (IOException e) {
                    // An asset that cannot be opened becomes a posted error for this item, not a
                    // task.
                    handler.post(new TrackInfoErrorRunnable(this, item));
                }
            } else {
                // Any other track is read from its URI by RemoteMetadataTask; currentTask holds it
                // so a cancel reaches it.
                RemoteMetadataTask task = new RemoteMetadataTask(new MetadataInfoCallback(this, item));
                currentTask = task;
                task.execute(item.getUri());
            }
        }
    }
}
