/*
 * Runs a track list screen whose playlist is loaded or expanded by a separate manager service and
 * whose playback goes through the bound AudioService. onCreate registers one receiver and asks the
 * manager to LOAD. A PLAYLIST_NOT_LOADED reply triggers expandPlaylist, while a LOADED or EXPANDED
 * reply swaps in the manager's list and rebuilds the adapter. Playback and cache broadcasts only
 * refresh the controls. Service bindings last from onStart to onStop and the receiver from
 * onCreate to onDestroy; subclasses supply the connections, seek listener, progress task and
 * playlist access before these steps use them.
 */
package net.mivorio.dev354080.app396480;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.io.IOException;

/**
 * The screen Audio48536 and Audio48537 share: a list of tracks over a player bar. The list comes
 * from the screen's track arrays through its playlist manager, a tapped row plays on the bound
 * playback service, the seek bar and time label follow the position, and a row's context menu
 * shows its track info. Both screens' helpers use the members below, many of them static methods
 * taking the screen.
 */
public abstract class AudioListActivity extends SherlockListActivity implements View.OnClickListener {
    private static final String PACKAGE = "net.mivorio.dev354080.app396480";
    /**
     * Manager extras are named under this prefix, for example PACKAGE +
     * ".PlaylistManager.extra.FILENAME".
     */
    private static final String EXTRA = PACKAGE + ".PlaylistManager.extra.";

    /**
     * Ids passed to showDialog, as the helpers use them: the track info, and the progress shown
     * while it is read.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GET_TRACK_INFO = 3;

    /**
     * Set from the manager whenever it answers, and handed by reference to the playback service on
     * play.
     */
    Playlist playlist;
    /**
     * Set and cleared by the subclasses' connections; updateControls, canSeek, playTrackAt and
     * onClick check for null before using it.
     */
    AudioService audioService;
    AudioCacheService cacheService;
    /**
     * The track info read under way. Cancelling the progress dialog cancels it, and onDestroy too,
     * so that no late result reaches a closed screen.
     */
    AsyncTask<?, ?, ?> metadataTask;
    /**
     * onPrepareDialog refreshes and scrolls the info dialog only while this is set.
     */
    boolean trackInfoShown;
    SeekBar progressBar;
    /**
     * The screen's progress updater. It posts itself again every second while playing, so each
     * change of the service's state starts it once more.
     */
    Runnable progressTask;
    int scrollOffset;
    /**
     * The fields the info view is filled from. A null or empty value hides its row, except the
     * title, which shows R.string.track_has_no_title instead.
     */
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String streamStatus;
    String trackDescription;
    /**
     * The info dialog's view, made once with the screen, so the helpers can fill it before the
     * dialog itself exists.
     */
    ScrollView trackInfoView;

    /**
     * Set by each screen's constructor: its two connections and its seek bar listener.
     */
    ServiceConnection serviceConnection;
    ServiceConnection cacheConnection;
    SeekBar.OnSeekBarChangeListener seekListener;

    private final Class<?> manager;
    private final int[] trackArrays;
    /**
     * Field initializers run with getClass() already the subclass, so each screen has its own
     * names. For Audio48536 these are PACKAGE + ".Audio48536.PlaylistManager" and
     * Audio48536_playlist.json.
     */
    private final String managerName = PACKAGE + "." + getClass().getSimpleName() + ".PlaylistManager";
    private final String playlistFile = getClass().getSimpleName() + "_playlist.json";
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * there.
     */
    private final Handler handler = new Handler();
    /**
     * The scroll runnable handed to createDialog, which onPrepareDialog posts every time the info
     * dialog is shown.
     */
    private Runnable scrollTask;

    /**
     * Hears the playlist manager (the list is ready, or has to be expanded first) and the playback
     * service (its state, track or title changed, or an error stopped it) and the audio cache (the
     * screen's file loaded, whose states the rows then show).
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // NOT_LOADED is tested before the managerName prefix because that action also starts
            // with the prefix and would otherwise be read as a ready list.
            if (action.endsWith(".PLAYLIST_NOT_LOADED")) {
                expandPlaylist();
            } else if (action.startsWith(managerName)) {
                playlist = getManagedPlaylist();
                refreshList();
            } else if (AudioService.BROADCAST_ERROR.equals(action)) {
                PlayerActivity.showError(AudioListActivity.this, intent);
            } else {
                // Reached by STATE_CHANGED, TRACK_CHANGED, NOW_PLAYING_TEXT_CHANGED and the
                // cache's LOADED.
                updateControls();
            }
        }
    };

    /**
     * @param manager the screen's playlist manager
     * @param trackArrays its track arrays: files, titles, descriptions and types
     */
    AudioListActivity(Class<?> manager, int... trackArrays) {
        // trackArrays needs at least four entries, because expandPlaylist reads indices 0 to 3.
        this.manager = manager;
        this.trackArrays = trackArrays;
    }

    /**
     * The playlist manager's current list, which it loaded or expanded, and handing it the list to
     * expand. Each manager keeps its own, in statics.
     */
    abstract Playlist getManagedPlaylist();

    abstract void setManagedPlaylist(Playlist list);

    /**
     * Starts reading the item's track info (null when the row has none) through fetchTrackInfo,
     * with the screen's own callbacks.
     */
    abstract void getTrackInfo(AudioItem item);

    /**
     * Text shown by the time label.
     */
    static void setTimeLabel(AudioListActivity screen, String text) {
        ((TextView) screen.findViewById(R.id.time_current)).setText(text);
    }

    static String formatTime(int ms) {
        return TimeFormatter.format(ms);
    }

    /**
     * The static call the helpers make after a change. It has nothing to do; updateControls does
     * each screen's part.
     */
    static void refreshControls() {
    }

    /**
     * The read is over, whether done, failed or cancelled.
     */
    static void clearMetadataTask(AudioListActivity screen) {
        screen.metadataTask = null;
    }

    /**
     * Once the fields are set, new info opens at its top.
     */
    static void resetTrackInfoScroll(AudioListActivity screen) {
        // Zeroed when new info arrives.
        screen.scrollOffset = 0;
    }

    /**
     * Fills the info view from the fields. A live stream's status goes in the stream rows, the
     * item's description in the description rows; the year is not shown.
     */
    static void updateTrackInfoDialog(AudioListActivity screen) {
        View view = screen.trackInfoView;
        // The title line is never hidden; a null or empty title is replaced by
        // R.string.track_has_no_title.
        String title = screen.trackTitle;
        ((TextView) view.findViewById(R.id.title_text)).setText(title != null && title.length() > 0
                ? title : screen.getString(R.string.track_has_no_title));
        showRow(view, R.id.artist_heading, R.id.artist_line, R.id.artist_text, screen.trackArtist);
        showRow(view, R.id.album_heading, R.id.album_line, R.id.album_text, screen.trackAlbum);
        showRow(view, R.id.genre_heading, R.id.genre_line, R.id.genre_text, screen.trackGenre);
        showRow(view, R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, screen.streamStatus);
        showRow(view, R.id.description_heading, R.id.description_line, R.id.description_text, screen.trackDescription);
        showRow(view, R.id.year_heading, R.id.year_line, R.id.year_text, null);
    }

    /**
     * A row's heading, line and text are shown together, or hidden together when it is empty
     * (Audio48571's track info too).
     */
    static void showRow(View view, int heading, int line, int text, String value) {
        // The text is set even when the row is hidden, so no earlier item's value stays behind in
        // it.
        int visibility = value != null && value.length() > 0 ? View.VISIBLE : View.GONE;
        view.findViewById(heading).setVisibility(visibility);
        view.findViewById(line).setVisibility(visibility);
        TextView textView = (TextView) view.findViewById(text);
        textView.setText(value);
        textView.setVisibility(visibility);
    }

    /**
     * The cache service went away: the rows stop showing cache states.
     */
    static void clearCacheState(AudioListActivity screen) {
        // Nulled first, so updateControls hands the adapter null.
        screen.cacheService = null;
        screen.updateControls();
    }

    /**
     * A live stream has no position to move to.
     */
    boolean canSeek() {
        return audioService != null && audioService.hasCurrentTrack()
                && !audioService.getCurrentItem().getTrackType().isLiveStream();
    }

    /**
     * Brings the player bar and the rows in line with the services: the title, the seek bar's
     * length and position (polled on while playing), and each row's cache state.
     */
    void updateControls() {
        // Without a bound playback service, only the rows' cache states are refreshed.
        if (audioService != null) {
            ((TextView) findViewById(R.id.track_title)).setText(audioService.getNowPlayingText());
            // getDuration returns -1 without a player, and Math.max turns that into a max of 0.
            progressBar.setMax(Math.max(audioService.getDuration(), 0));
            // progressTask posts itself again, so it is removed before being run. Otherwise every
            // state broadcast would start another once-a-second chain.
            progressBar.removeCallbacks(progressTask);
            progressTask.run();
        }
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) adapter.setCache(cacheService);
    }

    final void refreshList() {
        // A new adapter is made each time the list changes; updateControls then hands it the cache
        // service.
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row));
        updateControls();
    }

    /**
     * Has the manager build the list from the arrays, fetching the remote playlist they name, and
     * save it for the next start.
     */
    final void expandPlaylist() {
        // The manager is handed a new list named after the screen. Its PLAYLIST_EXPANDED reply
        // makes the receiver read that list back.
        setManagedPlaylist(new PlaylistExpander(this).setName(getClass().getSimpleName() + "/playlist").build());
        // The extras name the four arrays in constructor order and the file to save to, so the
        // expanded list is there for the next LOAD.
        startService(new Intent(managerName + ".action.EXPAND", null, this, manager)
                .putExtra(EXTRA + "FILES_RES_ID", trackArrays[0])
                .putExtra(EXTRA + "TITLES_RES_ID", trackArrays[1])
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", trackArrays[2])
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", trackArrays[3])
                .putExtra(EXTRA + "FILENAME", playlistFile)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
    }

    /**
     * Plays the track at index, or the current one for -1, handing the service this list.
     */
    final void playTrackAt(int index) {
        if (audioService != null && playlist != null) {
            // The service takes this list by reference before the PLAY intent arrives, so the
            // index it carries refers to the same list.
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(PlayerActivity.PLAYER_TYPE);
            // The action and class come from the bound service, so a subclass service receives its
            // own PLAY.
            startService(new Intent(audioService.getPlayAction(), null, this, audioService.getClass())
                    .putExtra(AudioService.EXTRA_TRACK_INDEX, index));
            Analytics.trackEvent("Audio", "Play", getClass().getSimpleName());
        }
    }

    /**
     * Reads the item's track info while the progress dialog shows: a live stream's status where the
     * screen shows it (status is null otherwise), an asset's tags from its file, a remote file's
     * from its address. The error and missing-item runnables are posted, as the progress dialog is
     * still opening.
     */
    final void fetchTrackInfo(AudioItem item, ProgramInfoListener tags, MetadataListener status, Runnable error,
            Runnable missing) {
        // The missing and error runnables go through the handler. Every other case keeps the
        // running task in metadataTask so that it can be cancelled.
        if (item == null) {
            handler.post(missing);
            Analytics.trackEvent("Audio", "Show Track Info", "Error (AudioItem null)");
        } else if (status != null && item.getTrackType().isLiveStream()) {
            metadataTask = new LiveStreamMetadataTask(status).execute(item.getUri());
        } else if (item.isAsset()) {
            try {
                // Assets open as folder/uri under the playlist's folder, the same path
                // AudioService plays from.
                metadataTask = new MetadataTask(tags).execute(getAssets().openFd(playlist.getFolder() + "/" + item.getUri()));
            } catch (IOException e) {
                handler.post(error);
            }
        } else {
            metadataTask = new RemoteMetadataTask(tags).execute(item.getUri());
        }
    }

    /**
     * DIALOG_TRACK_INFO shows the track info, DIALOG_GET_TRACK_INFO waits for it; the listeners are
     * the screen's own.
     */
    final Dialog createDialog(int id, DialogInterface.OnClickListener ok, DialogInterface.OnCancelListener cancel,
            DialogInterface.OnCancelListener cancelTask, Runnable scroll) {
        // Any other id gets the progress dialog, whose cancel listener is the one that stops the
        // read.
        if (id == DIALOG_TRACK_INFO) {
            // Kept so that onPrepareDialog can post it each time the info dialog is shown again.
            scrollTask = scroll;
            return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, ok).setOnCancelListener(cancel).create();
        }
        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.getting_track_info));
        progress.setIndeterminate(true);
        progress.setOnCancelListener(cancelTask);
        return progress;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        Analytics.initialize(this);
        ActionBarHelper.applyIndex(this, getSupportActionBar(), ActionBarHelper.computeIndex(this));
        registerForContextMenu(getListView());
        // These screens serve no shuffle or repeat.
        findViewById(R.id.indicator_shuffle_box).setVisibility(View.GONE);
        findViewById(R.id.indicator_repeat_box).setVisibility(View.GONE);
        progressBar = (SeekBar) findViewById(R.id.seek_bar);
        progressBar.setOnSeekBarChangeListener(seekListener);
        // Inflated without a parent so the AlertDialog can take it as its view; the same view
        // serves every showing.
        trackInfoView = (ScrollView) getLayoutInflater().inflate(R.layout.audio_track_info, null);

        // Registered before the load is asked for, so its answer cannot come first.
        IntentFilter filter = new IntentFilter(managerName + ".broadcast.PLAYLIST_LOADED");
        filter.addAction(managerName + ".broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction(managerName + ".broadcast.PLAYLIST_EXPANDED");
        filter.addAction(AudioService.BROADCAST_STATE_CHANGED);
        filter.addAction(AudioService.BROADCAST_TRACK_CHANGED);
        filter.addAction(AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        filter.addAction(AudioService.BROADCAST_ERROR);
        filter.addAction(AudioCacheService.ACTION_LOADED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Unregistered in onDestroy, so list and playback broadcasts reach the screen for its
        // whole lifetime, even while it is stopped.
        registerReceiver(receiver, filter);
        // The arrays name a remote playlist, so the list always comes through the manager: the
        // copy it saved (a day old at most), else expanded anew.
        startService(new Intent(managerName + ".action.LOAD", null, this, manager)
                .putExtra(EXTRA + "FILENAME", playlistFile));

        ActivityLifecycleHooks.onCreateLayout(this, (LinearLayout) findViewById(R.id.contentLayout));
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHooks.onStart(this);
        // Bound here and unbound in onStop, so the connections see the services only while the
        // screen is started.
        bindService(new Intent(this, AudioService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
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
        unbindService(serviceConnection);
        unbindService(cacheConnection);
        // Stops the position updates, which would otherwise keep posting while the screen is
        // hidden.
        progressBar.removeCallbacks(progressTask);
        ActivityLifecycleHooks.onStop(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHooks.onDestroy(this);
        super.onDestroy();
        unregisterReceiver(receiver);
        // cancel(true) allows the task's thread to be interrupted as it is cancelled.
        if (metadataTask != null) metadataTask.cancel(true);
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // The row position is passed to the service as the playlist index.
        playTrackAt(position);
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.play) {
            // -1 makes the service play the playlist's current track, or the first one.
            playTrackAt(-1);
        } else if (audioService != null) {
            // Any button id other than pause, stop or next is taken as previous.
            String action = id == R.id.pause ? audioService.getPauseAction()
                    : id == R.id.stop ? audioService.getStopAction()
                    : id == R.id.next ? audioService.getNextAction() : audioService.getPreviousAction();
            startService(new Intent(action, null, this, audioService.getClass()));
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The entry's id carries the row, as the soundboard's entries do.
        menu.add(Menu.NONE, ((AdapterView.AdapterContextMenuInfo) menuInfo).position, Menu.NONE,
                R.string.track_info_dialog_title);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The progress dialog opens before the read starts, which is why fetchTrackInfo posts its
        // quick failures.
        showDialog(DIALOG_GET_TRACK_INFO);
        // Without a playlist the item is null, and fetchTrackInfo answers that with the missing
        // runnable.
        getTrackInfo(playlist != null ? playlist.getItem(item.getItemId()) : null);
        return true;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // showDialog reuses a prepared dialog, so its text is refilled here each time, but only
        // after the info has been read.
        if (id == DIALOG_TRACK_INFO && trackInfoShown) {
            updateTrackInfoDialog(this);
            // Posted, so that it scrolls once the dialog is laid out.
            trackInfoView.post(scrollTask);
        }
    }
}
