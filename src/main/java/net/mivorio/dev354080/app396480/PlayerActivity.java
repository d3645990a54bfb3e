/*
 * Runs the player screen in a fixed order. onCreate registers the receiver and asks the manager
 * for its saved list; the answer brings the list, or PLAYLIST_NOT_LOADED starts an expansion of
 * the arrays. showPlaylist gives the list to the adapter and only then binds both services, whose
 * connections call the static helpers here. showState reads everything from the bound AudioService
 * and restarts the progress poll, the blink and a cache sync. A long press runs the spinner
 * dialog, whose preparation starts a fetch, and that fetch's listener fills the fields the info
 * dialog shows.
 */
package net.mivorio.dev354080.app396480;

import android.app.Activity;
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
import android.util.Log;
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
 * The player screen: a list of tracks, a remote playlist among them, that
 * Audio48602_PlaylistManager loads or expands, played through AudioService. The seek bar follows
 * the track and moves it where canSeek() allows, the time label blinks while the service is
 * paused, each row shows its audio cache state, and a long press on a row shows its track info.
 * LegacyPlayerActivity is this screen for live streams, with its own helpers.
 */
@SuppressWarnings("deprecation")
public class PlayerActivity extends SherlockListActivity
        implements View.OnClickListener, AdapterView.OnItemLongClickListener {
    private static final String TAG = "PlayerActivity";
    /**
     * Handed to the service on binding (isDebug); when set, the service logs its states.
     */
    private static boolean debug = false;

    /** The service's player type for the player screens; the soundboard is 1. */
    static final int PLAYER_TYPE = 0;

    /**
     * These are the only ids onCreateDialog builds here; any other id goes to the base class.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GET_TRACK_INFO = 3;

    /** Every manager reads the same extras. */
    private static final String EXTRA = "net.mivorio.dev354080.app396480.PlaylistManager.extra.";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; a saved list older than this comes back as not loaded.
     */
    private static final long MAX_CACHED_PLAYLIST_AGE_MILLISECS = 24 * 60 * 60 * 1000L;

    // Set and read by the connections, runnables, listeners and the cache task.
    AudioService audioService;
    /**
     * showState does nothing until this is set, and onStop clears it.
     */
    boolean serviceBound;
    AudioCacheService cacheService;
    boolean cacheBound;
    /**
     * Null until the manager answers, and bindServices waits for it.
     */
    Playlist playlist;
    /**
     * Set for a new screen: once the connection has settled the list, the rows show it at the
     * service's current track.
     */
    boolean restorePending = true;
    SeekBar progressBar;
    /**
     * ProgressUpdateRunnable reposts this field while playing, so it holds that runnable itself.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable(this);
    /** The time label, which blinks while paused. */
    TextView blinkView;
    boolean blinkVisible;
    /** The running track info task; cancelling its progress dialog cancels it. */
    Cancellable trackInfoTask;
    /**
     * showing the info depends on trackInfoShown; the listeners fill the title, tag, stream and
     * description fields before the info dialog is shown.
     */
    boolean trackInfoShown;
    String trackTitle;
    String tagTitle;
    String tagArtist;
    String tagAlbum;
    String streamStatus;
    String trackDescription;
    /**
     * The info dialog's scroll position, set back to 0 for new info.
     */
    int scrollY;

    /**
     * The row whose info the progress dialog fetches. It is not saved, so a dialog restored with a
     * new screen has none.
     */
    private AudioItem pendingTrackItem;
    /**
     * Inflated each time the info dialog is created, and kept so that onPrepareDialog can fill it.
     */
    private View trackInfoView;
    /**
     * Both connections are built once in onCreate, so each unbindService gets the very object that
     * was bound, as the platform requires.
     */
    private ServiceConnection serviceConnection;
    private ServiceConnection cacheConnection;
    /** Set from bindService until unbindService, as the connection reports only success. */
    private boolean bindRequested;
    private RepeatingTimer blinkTimer;
    /**
     * Only the latest sync task is kept; onStop cancels it.
     */
    private DeferredCacheSyncTask cacheTask;
    /**
     * Created with the activity on the main thread, so posted runnables run there.
     */
    private final Handler handler = new Handler();

    /** The screen's playlist manager and its track arrays: files, titles, descriptions and types. */
    private final Class<?> manager;
    /**
     * Exactly four entries, read in the order files, titles, descriptions, types.
     */
    private final int[] trackArrays;
    /** The manager's actions and broadcasts start with this; its class name names them all. */
    private final String managerName;
    private final String playlistFile;
    private final String playlistName;

    /**
     * The manager's answers bring the playlist; the service's changes of state, track and title
     * redraw the player, and its error shows on the title line.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ((managerName + ".broadcast.PLAYLIST_NOT_LOADED").equals(action)) {
                // No saved playlist, or one over a day old: the arrays are expanded again.
                expandPlaylist();
            } else if (action.startsWith(managerName)) {
                // LOADED and EXPANDED both come here: the manager already holds the list, which is
                // read back from it.
                showPlaylist(getManagedPlaylist());
            } else if (AudioService.BROADCAST_ERROR.equals(action)) {
                // The service stopped on an error: its message stands on the title line.
                showError(PlayerActivity.this, intent);
            } else {
                // State, track and now-playing text changes all redraw the whole player.
                showState();
            }
        }
    };

    public PlayerActivity() {
        this(Audio48602_PlaylistManager.class, R.array.Audio48602_track_files, R.array.Audio48602_track_titles,
                R.array.Audio48602_track_descriptions, R.array.Audio48602_track_types);
    }

    PlayerActivity(Class<?> manager, int... trackArrays) {
        this.manager = manager;
        this.trackArrays = trackArrays;
        // Audio48602_PlaylistManager gives "Audio48602", so the file is Audio48602_playlist.json
        // and the list name ends in "_48602" once "Audio" is cut off.
        String screen = manager.getSimpleName().replace("_PlaylistManager", "");
        managerName = "net.mivorio.dev354080.app396480." + screen + ".PlaylistManager";
        playlistFile = screen + "_playlist.json";
        playlistName = screen + "/playlist_396480_354080_" + screen.substring("Audio".length());
    }

    /** The manager's current list, which it loaded or expanded; each manager keeps its own. */
    Playlist getManagedPlaylist() {
        // This is the manager's static list, so every screen using that manager shares it.
        return Audio48602_PlaylistManager.getCurrentPlaylist();
    }

    void setManagedPlaylist(Playlist list) {
        Audio48602_PlaylistManager.setCurrentPlaylist(list);
    }

    /** The screen's debug flag, which the connections hand to the service. */
    static boolean isDebug() {
        return debug;
    }

    /**
     * Static, as the connection and the progress runnable call it without a screen: it only
     * notes the request in debug mode. The screen's views follow the service in showState.
     */
    static void refreshPlayback() {
        if (debug) Log.d(TAG, "refreshPlayback");
    }

    /**
     * A pause that the connection finds is shown as a pause: the time label blinks until
     * playback goes on.
     */
    static void startBlinking(PlayerActivity activity) {
        activity.blinkTimer.start();
    }

    /** The rows show the playlist the connection settled on ... */
    static void restoreState(PlayerActivity activity) {
        // Clearing the flag marks the restore as done; it is set only for a new screen.
        activity.restorePending = false;
        ((PlaylistAdapter) activity.getListAdapter()).setPlaylist(activity.playlist);
    }

    /** ... scrolled to its current track. */
    static void applyPendingState(PlayerActivity activity) {
        // Math.max turns a negative current index, meaning no track yet, into the first row.
        activity.getListView().setSelection(Math.max(activity.playlist.getCurrentIndex(), 0));
    }

    /** The connection is done: the player shows the service's state. */
    static void onPlaybackBound(PlayerActivity activity) {
        activity.showState();
    }

    /** Without the cache the rows show no cache state. */
    static void onCacheDisconnected(PlayerActivity activity) {
        // After this, syncCache and isProtected both see no cache.
        activity.cacheService = null;
        ((PlaylistAdapter) activity.getListAdapter()).setCache(null);
    }

    /**
     * A cache entry stays playable while its downloaded file is there. Runs on the cache task's
     * thread.
     */
    static boolean isProtected(PlayerActivity activity, String key) {
        AudioCacheService cache = activity.cacheService;
        // The field is read once into a local, so a disconnect on the main thread between the null
        // check and getPath cannot clear it halfway.
        return cache != null && new File(cache.getPath(key)).exists();
    }

    static void updateTimeLabel(PlayerActivity activity, String text) {
        activity.blinkView.setText(text);
    }

    static String formatTime(int ms) {
        return TimeFormatter.format(ms);
    }

    /** The message of the service's ERROR stands on a player screen's title line, as on the soundboard. */
    static void showError(Activity activity, Intent error) {
        TextView title = (TextView) activity.findViewById(R.id.track_title);
        title.setText(error.getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
    }

    /**
     * Fills the info dialog's views from the fields while the info is to be shown; on the
     * cancel path the flag is clear and nothing is shown.
     */
    static void updateTrackInfoViews(PlayerActivity activity) {
        if (activity.trackInfoShown && activity.trackInfoView != null) {
            // The file's own title when its tags name one, else the row's (with a stream's song).
            String title = activity.tagTitle != null && activity.tagTitle.length() > 0 ? activity.tagTitle
                    : activity.trackTitle;
            ((TextView) activity.trackInfoView.findViewById(R.id.title_text)).setText(
                    title != null && title.length() > 0 ? title : activity.getString(R.string.track_has_no_title));
            activity.showSection(R.id.artist_heading, R.id.artist_line, R.id.artist_text, activity.tagArtist);
            activity.showSection(R.id.album_heading, R.id.album_line, R.id.album_text, activity.tagAlbum);
            // The year is always passed as null, so its section always stays hidden on this
            // screen.
            activity.showSection(R.id.year_heading, R.id.year_line, R.id.year_text, null);
            activity.showSection(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text,
                    activity.streamStatus);
            activity.showSection(R.id.description_heading, R.id.description_line, R.id.description_text,
                    activity.trackDescription);
        }
    }

    /** The fetch is over, so there is no task left to cancel. */
    static void clearTrackInfoTask(PlayerActivity activity) {
        activity.trackInfoTask = null;
    }

    /** New info opens at its top. */
    static void resetTrackInfoScroll(PlayerActivity activity) {
        activity.scrollY = 0;
    }

    // The helpers that LegacyPlayerActivity replaces with its own.

    ServiceConnection newServiceConnection() {
        // onCreate calls the connection and blink factories once each; fetchTrackInfo calls the
        // stream listener factory once per live stream fetch.
        return new AudioServiceConnection2(this);
    }

    ServiceConnection newCacheConnection() {
        return new CacheServiceConnection3(this);
    }

    Runnable newBlinkRunnable() {
        return new ViewBlinkRunnable(this);
    }

    MetadataListener newStreamInfoListener(AudioItem item) {
        return new TrackInfoMetadataListener(this, item);
    }

    /**
     * The list comes from the manager: the one it saved, else (PLAYLIST_NOT_LOADED) the arrays
     * expanded, with the remote playlist they name fetched.
     */
    void createPlaylist() {
        // The manager's three answers reach the same receiver as the service broadcasts, and
        // onReceive tells them apart by action.
        IntentFilter filter = new IntentFilter(managerName + ".broadcast.PLAYLIST_LOADED");
        filter.addAction(managerName + ".broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction(managerName + ".broadcast.PLAYLIST_EXPANDED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(receiver, filter);
        // An explicit intent to the screen's manager class, with an action prefixed by its own
        // name.
        Intent intent = new Intent(managerName + ".action.LOAD", null, this, manager);
        intent.putExtra(EXTRA + "FILENAME", playlistFile);
        intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", MAX_CACHED_PLAYLIST_AGE_MILLISECS);
        startService(intent);
    }

    /**
     * The manager adds the arrays' tracks to an empty list of this name, fetching the remote
     * playlist, and saves the result for the next load.
     */
    final void expandPlaylist() {
        // The manager holds an empty list with this screen's name while the arrays are expanded.
        setManagedPlaylist(new PlaylistExpander(this).setName(playlistName).build());
        Intent intent = new Intent(managerName + ".action.EXPAND", null, getApplicationContext(), manager);
        intent.putExtra(EXTRA + "FILES_RES_ID", trackArrays[0]);
        intent.putExtra(EXTRA + "TITLES_RES_ID", trackArrays[1]);
        intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", trackArrays[2]);
        intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", trackArrays[3]);
        intent.putExtra(EXTRA + "FILENAME", playlistFile);
        // The expanded list is saved to playlistFile, which the next LOAD reads.
        intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        startService(intent);
    }

    /**
     * Shows the list, then binds the services, so that the connection finds a list to reconcile
     * with the service's.
     */
    final void showPlaylist(Playlist list) {
        playlist = list;
        ((PlaylistAdapter) getListAdapter()).setPlaylist(list);
        bindServices();
    }

    private void bindServices() {
        // Binding waits for a list, and bindRequested keeps onStart and showPlaylist from binding
        // twice.
        if (playlist != null && !bindRequested) {
            bindRequested = true;
            // The cache first, so that it is there when the playback connection syncs the rows.
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Follows the service: title and seek bar range, the position (polled while playing), the
     * blink while paused and the rows' cache states.
     */
    final void showState() {
        // Before the audio connection reports in, there is nothing to read.
        if (!serviceBound) return;
        updateViews();
        // The poll is removed before it is posted, so repeated calls leave one poll in the queue
        // instead of stacking several.
        progressBar.removeCallbacks(progressUpdater);
        progressBar.post(progressUpdater);
        if (audioService.isPaused()) {
            startBlinking(this);
        } else {
            // When the service is playing or stopped, the blink stops and the time label is left
            // visible.
            blinkTimer.stop();
            blinkView.setVisibility(View.VISIBLE);
            blinkVisible = false;
        }
        syncCache();
    }

    /** Shows what the service plays: its title, and the track's length as the seek bar's range. */
    final void updateViews() {
        ((TextView) findViewById(R.id.track_title)).setText(audioService.getNowPlayingText());
        int duration = audioService.getDuration();
        // A duration of 0 or less leaves the previous range in place.
        if (duration > 0) progressBar.setMax(duration);
    }

    /** Only a track of this list that is no live stream can be moved. */
    final boolean canSeek() {
        AudioItem item = audioService.getCurrentItem();
        // isSamePlaylist limits seeking to the list shown here, so a list from another screen
        // playing in the service cannot be moved from this one.
        return playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && item != null
                && !item.getTrackType().isLiveStream();
    }

    /**
     * Hands the rows the cache; the task brings its states in step with the service and redraws
     * the rows when one changed.
     */
    private void syncCache() {
        if (cacheService != null) {
            ((PlaylistAdapter) getListAdapter()).setCache(cacheService);
            // Each call starts a new task and the field keeps only the latest.
            cacheTask = new DeferredCacheSyncTask();
            cacheTask.activity = this;
            cacheTask.execute();
        }
    }

    /** A section's heading, rule and text show only with a value. */
    private void showSection(int heading, int line, int text, String value) {
        // An empty string counts as no value, so empty tags hide their sections too.
        int visibility = value != null && value.length() > 0 ? View.VISIBLE : View.GONE;
        trackInfoView.findViewById(heading).setVisibility(visibility);
        trackInfoView.findViewById(line).setVisibility(visibility);
        TextView textView = (TextView) trackInfoView.findViewById(text);
        textView.setText(value);
        textView.setVisibility(visibility);
    }

    /**
     * Starts the task for the item's source; its listener replaces the progress dialog with the
     * track info dialog.
     */
    private void fetchTrackInfo(AudioItem item) {
        if (item == null) {
            // Posted, as the progress dialog is still being prepared.
            handler.post(new UnableToGetTrackInfoRunnable(this));
            Analytics.trackEvent("Audio", "Show Track Info", "Error (AudioItem null)");
        } else if (item.getTrackType().isLiveStream()) {
            // A live stream's info comes from the server's status page, not from file tags.
            LiveStreamMetadataTask task = new LiveStreamMetadataTask(newStreamInfoListener(item));
            // Kept so that cancelling the progress dialog can stop the fetch.
            trackInfoTask = task;
            task.execute(item.getUri());
        } else if (item.isAsset()) {
            try {
                // The path is the playlist folder, a slash and the item's URI; openFd throws
                // IOException for a missing asset and for one stored compressed.
                AssetFileDescriptor descriptor = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
                MetadataTask task = new MetadataTask(new TrackInfoStaticListener(this, item));
                trackInfoTask = task;
                task.execute(descriptor);
            } catch (IOException e) {
                // Posted, like the null case, because the progress dialog is still being prepared.
                handler.post(new TrackInfoErrorRunnable2(this, item));
            }
        } else {
            // Any other item is a remote file, whose tags are read from its URI.
            RemoteMetadataTask task = new RemoteMetadataTask(new TrackInfoStaticListener(this, item));
            trackInfoTask = task;
            task.execute(item.getUri());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        Analytics.initialize(this);

        // The player serves no shuffle or repeat.
        findViewById(R.id.indicator_shuffle_box).setVisibility(View.GONE);
        findViewById(R.id.indicator_repeat_box).setVisibility(View.GONE);
        progressBar = (SeekBar) findViewById(R.id.seek_bar);
        progressBar.setOnSeekBarChangeListener(new SeekBarChangeListener3(this));
        blinkView = (TextView) findViewById(R.id.time_current);
        // The helpers come from the factory methods, so a subclass's overrides take effect here.
        blinkTimer = new RepeatingTimer(newBlinkRunnable());
        serviceConnection = newServiceConnection();
        cacheConnection = newCacheConnection();
        // The adapter starts with a null list, and showPlaylist gives it the list when the manager
        // answers.
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row));
        getListView().setOnItemLongClickListener(this);

        // Registered for the screen's life, so a playlist that comes while it is stopped still
        // arrives; Player's createPlaylist adds the manager's broadcasts.
        IntentFilter filter = new IntentFilter(AudioService.BROADCAST_STATE_CHANGED);
        filter.addAction(AudioService.BROADCAST_TRACK_CHANGED);
        filter.addAction(AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        filter.addAction(AudioService.BROADCAST_ERROR);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(receiver, filter);
        // The service filter is registered before the manager is asked, so both sets of broadcasts
        // arrive at the receiver.
        createPlaylist();

        // The volume keys change the music stream's volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHooks.onCreateLayout(this, (LinearLayout) findViewById(R.id.contentLayout));
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHooks.onStart(this);
        // After a stop, this rebinds with the list already held; on the first start the list is
        // still null, so binding waits for showPlaylist.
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
        if (cacheTask != null) {
            // Cancelled with interruption; the next showState starts a new task.
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // Both connections are unbound together, and the flags are cleared here because an unbind
        // does not call onServiceDisconnected.
        if (bindRequested) {
            unbindService(serviceConnection);
            unbindService(cacheConnection);
            bindRequested = false;
            serviceBound = false;
            cacheBound = false;
        }
        // Nothing follows the service until it is bound again.
        progressBar.removeCallbacks(progressUpdater);
        blinkTimer.stop();
        ActivityLifecycleHooks.onStop(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHooks.onDestroy(this);
        super.onDestroy();
        // One unregister removes the receiver from every filter it was registered with.
        unregisterReceiver(receiver);
        // A late result must not reach a destroyed screen.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Taps before the audio connection is up do nothing.
        if (audioService != null) play(this, audioService, playlist, position);
    }

    /**
     * The service takes the list by reference and plays the row for player type 0 (Audio48571's
     * taps too).
     */
    static void play(Context context, AudioService service, Playlist list, int position) {
        // The list is handed over directly before the play intent is sent, so the service has it
        // when EXTRA_TRACK_INDEX arrives.
        service.setPlaylist(list);
        service.setPlayerType(PLAYER_TYPE);
        context.startService(new Intent(service.getPlayAction(), null, context, service.getClass())
                .putExtra(AudioService.EXTRA_TRACK_INDEX, position)
                .putExtra(AudioService.EXTRA_PLAYER_TYPE, PLAYER_TYPE));
        // The event label is the calling screen's simple class name.
        Analytics.trackEvent("Audio", "Play", context.getClass().getSimpleName());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Kept in a field because the fetch starts when the dialog is prepared, not in this call.
        pendingTrackItem = playlist.getItem(position);
        showDialog(DIALOG_GET_TRACK_INFO);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    @Override
    public void onClick(View view) {
        if (audioService != null) control(this, audioService, view.getId());
    }

    /** A player bar's button (Audio48571's too) sends its action to the bound service. */
    static void control(Context context, AudioService service, int id) {
        // A button id maps to its action, R.id.next to getNextAction for example; any other id
        // maps to null and sends nothing.
        String action = id == R.id.play ? service.getPlayAction()
                : id == R.id.pause ? service.getPauseAction()
                : id == R.id.stop ? service.getStopAction()
                : id == R.id.prev ? service.getPreviousAction()
                : id == R.id.next ? service.getNextAction() : null;
        if (action != null) context.startService(new Intent(action, null, context, service.getClass()));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_TRACK_INFO) {
            // The dialog is created once and then reused, so later showings only pass through
            // onPrepareDialog.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogClickListener4(this))
                    .setOnCancelListener(new DialogCancelListener4(this))
                    .create();
        } else if (id == DIALOG_GET_TRACK_INFO) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.getting_track_info));
            dialog.setIndeterminate(true);
            // Pressing back on the spinner goes to TrackInfoCancelListener.
            dialog.setOnCancelListener(new TrackInfoCancelListener(this));
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Runs on every showing, so a reused dialog shows the current fields.
            updateTrackInfoViews(this);
            // Posted, as the scroll view has its size only after the dialog's layout.
            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            scrollView.post(new ScrollRunnable2(this, scrollView));
        } else if (id == DIALOG_GET_TRACK_INFO) {
            // Each showing of the spinner starts one fetch; a screen recreated with the dialog
            // open passes null, which posts the error runnable.
            fetchTrackInfo(pendingTrackItem);
        }
    }
}
