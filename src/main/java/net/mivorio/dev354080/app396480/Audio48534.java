/*
 * A list screen that plays a fixed playlist through the bound AudioService; the playlist is built
 * in onCreate from four resource arrays. AudioCacheService is bound alongside, so the rows can
 * show each track's cache state. onStart binds both services and registers stateReceiver, and
 * onStop undoes both. The connection objects set the service fields and call back into the
 * package-private helpers here, which refresh the title, the seek range, the position poll, the
 * blink timer and the cache task. Track info goes through two dialogs: a context-menu item opens
 * the progress dialog, and that dialog's onPrepareDialog starts a metadata task chosen by the
 * track's type.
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
import android.view.MenuItem;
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
 * A track list with the full player bar: a seek bar that follows the playback service, a time
 * label that blinks while paused, each row's audio cache state, and track info for a row.
 */
@SuppressWarnings("deprecation")
public class Audio48534 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Static, so all instances of this screen share one flag.
     */
    private static boolean debug = true;

    /**
     * Bundle keys of the track info shown when the screen is recreated, so that the restored
     * dialog shows the same text at the same scroll.
     */
    private static final String KEY_TRACK_INFO = "TrackInfo";
    private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

    /** Ids passed to showDialog: the track info and the progress shown while it is read. */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GET_TRACK_INFO = 3;

    /** Context menu group; the item id holds the row position. */
    private static final int GROUP_SHOW_INFO = 6;

    /** The service's player type for the player screens. */
    static final int PLAYER_TYPE = 0;

    /** Its id is what the connection's rule compares with the service's playlist. */
    private static final String PLAYLIST_NAME = "Audio48534/playlist_396480_354080_48534";

    // Read and written by the connections, the cache task and the player bar's helpers.
    AudioService service;
    /**
     * onStop unbinds only when this is set, then clears it.
     */
    boolean serviceBound;
    /**
     * Built in onCreate. play and the prev and next buttons hand it to the service before sending
     * their command.
     */
    Playlist playlist;
    /**
     * Set on a fresh start only: the first connection then shows the service's current track in
     * the list. A recreated screen keeps the list position Android restores.
     */
    boolean prepareOnConnect;
    AudioCacheService cacheService;
    boolean cacheServiceBound;

    /** The time label, which BlinkRunnable shows and hides while the service is paused. */
    View blinkView;
    boolean blinkVisible;
    SeekBar progressBar;
    /**
     * Created in onCreate. updateUserInterface removes any pending post before running it, so a
     * second poll chain is not started alongside the first.
     */
    Runnable progressUpdater;

    /** Track info for the track info dialog, written by the info callbacks and error runnables. */
    boolean trackInfoShowing;
    /**
     * Held so that onDestroy can cancel a read still running; clearInfoTask drops it once the task
     * is over.
     */
    Cancellable infoTask;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoStatus;
    String infoDescription;
    /**
     * Restored from the bundle and applied by ScrollRunnable after the dialog has laid out;
     * resetTrackInfoScroll sets it back to 0 for new info.
     */
    int infoScrollY;

    /**
     * The row whose info the progress dialog reads; not saved, so a restored progress dialog finds
     * none.
     */
    private AudioItem pendingItem;
    /**
     * Null until the info dialog is first created, which is why onSaveInstanceState checks it
     * before reading the scroll.
     */
    private View trackInfoView;
    /**
     * updateMediaCache and clearCacheService cancel the previous task, so only the newest sync
     * finishes.
     */
    private CacheUpdateTask cacheUpdateTask;
    /**
     * Created on the main thread, so the runnables posted from onPrepareDialog run there after
     * that method returns.
     */
    private final Handler handler = new Handler();

    private final ServiceConnection serviceConnection = new AudioServiceConnection(this);
    private final ServiceConnection cacheConnection = new CacheServiceConnection(this);
    /**
     * Repeats BlinkRunnable while the service is paused. It is stopped by updateUserInterface once
     * playback resumes, and in onStop.
     */
    private final RepeatingTimer blinkTimer = new RepeatingTimer(new BlinkRunnable(this));

    /**
     * Every state change of the service (a pause may come from another app taking the audio), its
     * track or title changing, its errors, and the cache's loaded file, whose states the rows then
     * show. One may come before the connection does, which then brings the player bar up to date
     * itself.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every step below reads service, so broadcasts that arrive before the connection are
            // dropped.
            if (service == null) return;
            if (AudioService.BROADCAST_ERROR.equals(intent.getAction())) {
                // An error is shown and does not refresh the player bar.
                PlayerActivity.showError(Audio48534.this, intent);
                return;
            }
            refreshServiceState();
            // State is read first, so the poll started by updateUserInterface runs against the new
            // seek bar maximum.
            updateUserInterface();
        }
    };

    /** The screen's debug flag, which the connections hand to the service. */
    boolean isDebug() {
        return debug;
    }

    /** The title label and the seek bar's range follow the service's current track. */
    void refreshServiceState() {
        ((TextView) findViewById(R.id.track_title)).setText(service.getNowPlayingText());
        // A negative duration is clamped so the seek bar never gets a negative maximum; for
        // example, -1 gives a max of 0.
        progressBar.setMax(Math.max(service.getDuration(), 0));
    }

    /** The rows show this screen's playlist (the service's, once adopted) and its current track. */
    void updateAdapterPlaylist() {
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        // A missing adapter is skipped.
        if (adapter != null) adapter.setPlaylist(playlist);
    }

    /** Scrolls the list to the current track of the playlist the service holds. */
    void scrollToCurrentTrack() {
        int index = playlist.getCurrentIndex();
        // An index that isValidIndex rejects leaves the list where it is.
        if (playlist.isValidIndex(index)) getListView().setSelection(index);
    }

    /** Later connections (after onStop and onStart) leave the list where the user put it. */
    void clearInitialScroll() {
        prepareOnConnect = false;
    }

    /**
     * The position poll runs while playing (ProgressUpdater reposts itself), the time label blinks
     * while paused, and the rows' cache states are brought in step with the service.
     */
    void updateUserInterface() {
        // Removing first means each broadcast restarts the poll instead of adding another chain of
        // posts.
        progressBar.removeCallbacks(progressUpdater);
        progressUpdater.run();
        // While paused, the timer blinks the time label. Otherwise the timer stops and the label
        // is made visible, because the last blink may have hidden it.
        if (service.isPaused()) {
            blinkTimer.start();
        } else {
            blinkTimer.stop();
            blinkView.setVisibility(View.VISIBLE);
        }
        updateMediaCache();
    }

    /** Gives the rows the cache and syncs its states with the service in the background. */
    void updateMediaCache() {
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) adapter.setCache(cacheService);
        // Cancelled so that only the newest sync finishes.
        if (cacheUpdateTask != null) cacheUpdateTask.cancel(true);
        cacheUpdateTask = new CacheUpdateTask();
        cacheUpdateTask.activity = this;
        cacheUpdateTask.execute();
    }

    /** The cache service is gone: the task stops and the rows stop showing its states. */
    void clearCacheService() {
        if (cacheUpdateTask != null) cacheUpdateTask.cancel(true);
        cacheService = null;
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) adapter.setCache(null);
    }

    /**
     * Whether the cache still has the file downloaded from this URI; only then does a played entry
     * stay playable. Runs on the cache task's thread.
     */
    boolean isProtected(String fileName) {
        // Copied to a local, so clearCacheService nulling the field on the main thread cannot
        // happen between the null check and the use.
        AudioCacheService cache = cacheService;
        return cache != null && new File(cache.getPath(fileName)).exists();
    }

    /** A live stream has no position to seek to, and a stopped service no track. */
    boolean canSeek() {
        // Short-circuit order: getCurrentItem is read only once the service is active.
        return service.isActive() && !service.getCurrentItem().getTrackType().isLiveStream();
    }

    /** Shows a position, as m:ss, in the time label. */
    void setCurrentTimeText(String time) {
        ((TextView) blinkView).setText(time);
    }

    /** New track info opens at its top. */
    void resetTrackInfoScroll() {
        infoScrollY = 0;
    }

    /** The item's info is shown or given up: nothing is being read any more. */
    void clearPendingItem() {
        pendingItem = null;
    }

    /** The info task is over, done or cancelled. */
    void clearInfoTask() {
        infoTask = null;
    }

    /** A position in ms as m:ss. */
    static String formatTime(int ms) {
        // Example: 75000 ms gives 1:15.
        return TimeFormatter.format(ms);
    }

    /** Hands this screen's playlist to the service and plays the track at index (-1: the current one). */
    private void play(int index) {
        // Set before the intent, so the service plays from this screen's list even if another
        // screen's list was loaded in it.
        service.setPlaylist(playlist);
        service.setPlayerType(PLAYER_TYPE);
        Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
        // -1 comes from the play button and a row position from a list click.
        intent.putExtra(AudioService.EXTRA_TRACK_INDEX, index);
        intent.putExtra(AudioService.EXTRA_PLAYER_TYPE, PLAYER_TYPE);
        // Going through startService keeps the service playing after onStop unbinds this screen.
        startService(intent);
        Analytics.trackEvent("Audio", "Play", "Audio48534");
    }

    @Override
    public void onClick(View view) {
        // Until the service connects, every button does nothing.
        if (service == null) return;
        int id = view.getId();
        String action = null;
        if (id == R.id.play) {
            play(-1);
        } else if (id == R.id.pause) {
            action = service.getPauseAction();
        } else if (id == R.id.stop) {
            action = service.getStopAction();
        } else if (id == R.id.prev) {
            // Prev and next hand over the playlist first, as play does; pause and stop send their
            // action alone.
            service.setPlaylist(playlist);
            action = service.getPreviousAction();
        } else if (id == R.id.next) {
            service.setPlaylist(playlist);
            action = service.getNextAction();
        }
        // Play has already started the service and leaves action null, so at most one intent is
        // sent per click.
        if (action != null) startService(new Intent(action, null, this, service.getClass()));
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // The clicked row's position is passed as the track index.
        if (service != null) play(position);
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The context menu is registered only on the list view, in onCreate, so menuInfo here is
        // an AdapterContextMenuInfo.
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        AudioItem item = playlist.getItem(position);
        // A position with no item adds no entry.
        if (item != null) {
            menu.setHeaderTitle(item.getTitle());
            // The row position travels in the item id, and onContextItemSelected reads it back
            // from there.
            menu.add(GROUP_SHOW_INFO, position, android.view.Menu.NONE, R.string.track_info_dialog_title);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items of other groups go to the default handling.
        if (item.getGroupId() != GROUP_SHOW_INFO) return super.onContextItemSelected(item);
        // The read starts in onPrepareDialog, so a restored progress dialog goes the same way.
        pendingItem = playlist.getItem(item.getItemId());
        // Example: long-pressing row 3 and choosing the entry sets pendingItem to track 3 and
        // opens the progress dialog, whose onPrepareDialog starts the read.
        showDialog(DIALOG_GET_TRACK_INFO);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first, since every findViewById below depends on it.
        setContentView(R.layout.audio_list);
        Analytics.initialize(this);
        // Without this registration, a long press on a row would not call onCreateContextMenu.
        registerForContextMenu(getListView());
        // This screen has no shuffle or repeat.
        ((View) findViewById(R.id.indicator_shuffle_box).getParent()).setVisibility(View.GONE);

        blinkView = findViewById(R.id.time_current);
        progressBar = (SeekBar) findViewById(R.id.seek_bar);
        progressBar.setOnSeekBarChangeListener(new SeekListener(this));
        progressUpdater = new ProgressUpdater(this);

        // The arrays name no remote playlist, so the list is built here without a manager.
        playlist = new PlaylistExpander(this).setName(PLAYLIST_NAME)
                .setTracks(this,
                        R.array.Audio48534_track_files,
                        R.array.Audio48534_track_titles,
                        R.array.Audio48534_track_descriptions,
                        R.array.Audio48534_track_types)
                .setTrigger(PlaylistTrigger.MANUAL)
                .setOwnerClassName(getClass().getName())
                .build();
        // The adapter and the service are handed this same playlist object.
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row));

        // Only a recreated screen whose info dialog was up has this array. Its six entries are
        // read back in the order onSaveInstanceState wrote them.
        String[] info = savedInstanceState != null ? savedInstanceState.getStringArray(KEY_TRACK_INFO) : null;
        if (info != null) {
            // Lets onPrepareDialog fill the restored dialog from these fields.
            trackInfoShowing = true;
            infoTitle = info[0];
            infoArtist = info[1];
            infoAlbum = info[2];
            infoYear = info[3];
            infoStatus = info[4];
            infoDescription = info[5];
            infoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y);
        }
        prepareOnConnect = savedInstanceState == null;
        // The volume keys then change the music volume on this screen, even when nothing is
        // playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Runs after setContentView, so contentLayout can be found.
        ActivityLifecycleHooks.onCreateLayout(this, (LinearLayout) findViewById(R.id.contentLayout));
        AppInitializer.initialize(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_TRACK_INFO) {
            // Kept so that onPrepareDialog and onSaveInstanceState reach its views.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            // Only the OK button and cancelling are wired, each to a listener that is given this
            // screen.
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ClickListener(this))
                    .setOnCancelListener(new CancelListener(this))
                    .create();
        } else if (id == DIALOG_GET_TRACK_INFO) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.getting_track_info));
            dialog.setIndeterminate(true);
            dialog.setOnCancelListener(new CancelTaskListener(this));
            return dialog;
        }
        // Any other id goes to the base class.
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // trackInfoShowing must be set before showDialog(DIALOG_TRACK_INFO), or the dialog opens
        // without the new text.
        if (id == DIALOG_TRACK_INFO && trackInfoShowing) {
            ((TextView) trackInfoView.findViewById(R.id.title_text)).setText(
                    infoTitle != null && infoTitle.length() > 0 ? infoTitle : getString(R.string.track_has_no_title));
            // Each of these five lines is hidden when its value is null or empty; the title
            // instead falls back to track_has_no_title.
            showInfoLine(R.id.artist_heading, R.id.artist_line, R.id.artist_text, infoArtist);
            showInfoLine(R.id.album_heading, R.id.album_line, R.id.album_text, infoAlbum);
            showInfoLine(R.id.year_heading, R.id.year_line, R.id.year_text, infoYear);
            showInfoLine(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, infoStatus);
            showInfoLine(R.id.description_heading, R.id.description_line, R.id.description_text, infoDescription);
            // Posted so that it scrolls after the dialog's layout has sized the scroll view.
            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            scrollView.post(new ScrollRunnable(this, scrollView));
        } else if (id == DIALOG_GET_TRACK_INFO) {
            // The task's callback (or a posted runnable, once this dialog is up) closes the
            // progress dialog and shows the track info dialog or a toast.
            AudioItem item = pendingItem;
            // With no item there is nothing to read, so a toast replaces the read and an analytics
            // event records the case.
            if (item == null) {
                handler.post(new ShowUnableToast(this));
                Analytics.trackEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            } else if (item.getTrackType().isLiveStream()) {
                LiveStreamMetadataTask task = new LiveStreamMetadataTask(new ShoutcastInfoListener(this, item));
                // Stored so that onDestroy can cancel the task.
                infoTask = task;
                task.execute(item.getUri());
            } else if (item.isAsset()) {
                try {
                    // Bundled tracks are opened from the assets under the playlist's folder,
                    // joined with a slash.
                    AssetFileDescriptor asset = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
                    MetadataTask task = new MetadataTask(new MediaInfoListener(this, item));
                    infoTask = task;
                    task.execute(asset);
                } catch (IOException e) {
                    handler.post(new ShowErrorInfo(this, item));
                }
            } else {
                // Any other track is read from its URI by a remote task.
                RemoteMetadataTask task = new RemoteMetadataTask(new MediaInfoListener(this, item));
                infoTask = task;
                task.execute(item.getUri());
            }
        }
    }

    /** Shows a track info line with its heading and rule, or hides all three when it is empty. */
    private void showInfoLine(int headingId, int lineId, int textId, String value) {
        // Example: null or an empty value gives GONE to the heading, the rule and the text alike.
        int visibility = value != null && value.length() > 0 ? View.VISIBLE : View.GONE;
        trackInfoView.findViewById(headingId).setVisibility(visibility);
        trackInfoView.findViewById(lineId).setVisibility(visibility);
        TextView text = (TextView) trackInfoView.findViewById(textId);
        text.setText(value);
        text.setVisibility(visibility);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only while the info dialog is meant to show and has been built.
        if (trackInfoShowing && trackInfoView != null) {
            // The scroll is read now, because the view is gone once the screen is recreated.
            infoScrollY = trackInfoView.findViewById(R.id.scrollview).getScrollY();
            outState.putStringArray(KEY_TRACK_INFO,
                    new String[] {infoTitle, infoArtist, infoAlbum, infoYear, infoStatus, infoDescription});
            outState.putInt(KEY_TRACK_INFO_SCROLL_Y, infoScrollY);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHooks.onStart(this);

        // The cache is bound first, so the cache task has it when the playback service connects.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(this, AudioService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter(AudioService.BROADCAST_STATE_CHANGED);
        filter.addAction(AudioService.BROADCAST_TRACK_CHANGED);
        filter.addAction(AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        filter.addAction(AudioService.BROADCAST_ERROR);
        filter.addAction(AudioCacheService.ACTION_LOADED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered after the binds; onReceive ignores everything until service is set.
        registerReceiver(stateReceiver, filter);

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
        // Undoes the registration made in onStart, so the receiver is never registered twice.
        unregisterReceiver(stateReceiver);
        // The poll and the blink are stopped, so neither touches the views while the screen is
        // stopped.
        progressBar.removeCallbacks(progressUpdater);
        blinkTimer.stop();
        // Unbinding a connection that never connected would throw.
        if (serviceBound) {
            unbindService(serviceConnection);
            // Cleared so that a later onStop with no new connection does not unbind again.
            serviceBound = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            // Unbinding does not call onServiceDisconnected, so the rows are cut off from the
            // cache here.
            clearCacheService();
        }
        ActivityLifecycleHooks.onStop(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHooks.onDestroy(this);
        super.onDestroy();
        // Cancelled so that a late result does not reach this destroyed screen.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
    }
}
