/*
 * Shows a list of bundled audio tracks and turns taps, player buttons and row context-menu choices
 * into intents for a bound audio service, a cache service and a ringtone service. The playlist is
 * either built at once from resource arrays or, when expandable, loaded, expanded and saved by a
 * playlist manager service. The manager's broadcasts, like the player's, reach receivers
 * registered in onStart and unregistered in onStop, and the service bindings follow the same start
 * and stop pairing. Package-visible fields and static helpers let connection, receiver and
 * callback objects update this activity. Repeat mode, list position and track-info dialog state
 * are kept across restarts.
 */
package net.mivorio.dev354080.app396480;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

/**
 * List Audio File Activity
 */
@SuppressWarnings("deprecation")
public class Audio48572 extends SherlockListActivity implements View.OnClickListener {
    private static boolean debug = true;

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate. The two sides must use
     * the same keys, or a recreated activity silently gets the defaults of getString, getBoolean
     * or getInt for that piece of state.
     */
    private static final String KEY_STATUS_TEXT = "StatusText";
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    /**
     * These two keys carry the refresh action's state, so a recreated activity whose playlist
     * manager is still expanding shows the spinner again as soon as the options menu exists.
     */
    private static final String KEY_PROGRESS_PENDING = "StartProgressWhenActionReady";
    private static final String KEY_NEEDS_REFRESH_ACTION = "NeedRefreshAction";
    private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     * DIALOG_GET_TRACK_INFO is the waiting dialog whose preparation starts a metadata fetch, and
     * DIALOG_TRACK_INFO shows the fields that fetch produced.
     */
    private static final int DIALOG_PROGRESS = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GET_TRACK_INFO = 3;

    // Context menu groups
    static final int GROUP_RINGTONE = 1;
    /**
     * onContextItemSelected switches only on these group ids, because the item id is used for the
     * list row instead. Each value must stay distinct, and a group with no case there goes to the
     * superclass.
     */
    static final int GROUP_NOTIFICATION_SOUND = 2;
    static final int GROUP_ALARM_SOUND = 3;
    static final int GROUP_SHARE = 4;
    static final int GROUP_SHOW_INFO = 6;
    static final int GROUP_PLAY_IN_SOUNDBOARD = 11;
    static final int GROUP_DOWNLOAD = 12;
    static final int GROUP_DOWNLOAD_CANCEL = 13;
    private static final int GROUP_PLAY_NOW = 14;
    private static final int GROUP_PLAY_WITH_APP = 15;
    private static final int GROUP_PAUSE = 16;
    private static final int GROUP_STOP = 17;
    static final int GROUP_RESET_POSITION = 18;
    static final int GROUP_DOWNLOAD_DELETE = 19;

    private static final String PACKAGE = "net.mivorio.dev354080.app396480";
    /**
     * EXTRA_TRACK_INDEX carries the row to play on the play intents built here, and
     * EXTRA_PLAYER_TYPE goes on the bind intent in onStart and on the play button's intent.
     */
    private static final String EXTRA_PLAYER_TYPE = PACKAGE + ".extra.PLAYER_TYPE";
    private static final String EXTRA_TRACK_INDEX = PACKAGE + ".extra.TRACK_INDEX";
    /**
     * The five player broadcast actions that onStart puts into the filter for
     * AudioServiceReceiver.
     */
    private static final String STATE_CHANGED = "net.mivorio.dev354080.app396480.broadcast.STATE_CHANGED";
    private static final String TRACK_CHANGED = "net.mivorio.dev354080.app396480.broadcast.TRACK_CHANGED";
    private static final String NOW_PLAYING_TEXT_CHANGED = "net.mivorio.dev354080.app396480.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String POSITION_CHANGED = "net.mivorio.dev354080.app396480.broadcast.POSITION_CHANGED";
    private static final String ERROR = "net.mivorio.dev354080.app396480.broadcast.ERROR";
    private static final String START = PACKAGE + ".soundboard.action.START";
    /**
     * Passed to the service through setPlayerType before play requests and before the context-menu
     * pause, stop and reset requests act on the current track.
     */
    static final int PLAYER_TYPE_SOUNDBOARD = 1;

    /**
     * Named preferences file that holds only the repeat mode, shared by getRepeatMode and
     * setRepeatMode. The list position goes instead to getPreferences, the activity's own file, in
     * saveListPosition.
     */
    private static final String PREFERENCES_NAME = "net.mivorio.dev354080.app396480.SoundBoardActivity";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";

    /**
     * One day: 1 × 24 × 60 × 60 × 1000 = 86,400,000 ms, well inside int range. It is passed to
     * loadPlaylist as the oldest saved playlist file the manager may reuse.
     */
    private static final int MAX_CACHED_PLAYLIST_AGE_MILLISECS = 1 * 24 * 60 * 60 * 1000;

    /**
     * When true, the next refreshList that has both a playlist and a bound service starts track 0
     * if the service is stopped or playing another playlist, then clears itself. onCreate resets
     * it to false.
     */
    boolean initialScrollPending;

    private PlaybackMode playbackMode = PlaybackMode.STREAM;

    /**
     * Whether the options menu keeps the refresh action. It is set only for an expandable playlist
     * and is saved to the bundle, so a recreation during a busy manager keeps the button.
     */
    private boolean needsRefreshAction;

    /**
     * Bound cache service, or null while unbound. The download and delete actions call it directly
     * when set and otherwise start AudioCacheService with an equivalent intent. Cancel and
     * progress reset do nothing on the cache without it.
     */
    AudioCacheService audioCache;
    boolean cacheBound;

    /**
     * Item whose track info is being fetched. The Show Info menu action sets it before showing the
     * waiting dialog. It is saved to the bundle while non-null, so onCreate treats it as a pending
     * task, and it is cleared by clearPendingTrackInfo, the open-failure path and onDestroy.
     */
    AudioItem pendingTrackItem;
    /**
     * True while the track info dialog is meant to be up. onPrepareDialog fills the dialog only
     * when it is set, and onSaveInstanceState then also records the dialog's scroll offset.
     */
    boolean showingTrackInfo;
    /**
     * Cached lookup of the title TextView. playTrackAt and onStop clear it so that setStatusText
     * finds the view again instead of writing to one that is no longer current.
     */
    private TextView titleText;

    boolean blinkOn = false;

    /**
     * Background image view. onDestroy clears both of its drawables before dropping the reference.
     */
    private ImageView backgroundImage;
    private String statusText;
    private RefreshTask refreshTask;
    PendingTask pendingTask;

    /**
     * Main-thread handler used to post the status update runnable and track-info callbacks, so
     * they run on the UI thread after the current work.
     */
    private final Handler handler = new Handler();
    /**
     * The running metadata fetch started in onPrepareDialog. onDestroy cancels it, and
     * clearPendingTrackInfo drops it once the fetch is over.
     */
    Cancellable currentTask;
    /**
     * Feature switches for the row context menu. onCreateContextMenu leaves out disabled entries
     * and onContextItemSelected checks the same flag again, so both places change together.
     * shareMenuEnabled separately controls the share action in the options menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * Player bar views, looked up again in each onStart. onStop drops seekBar.
     */
    TextView currentTimeText;
    SeekBar seekBar;

    /**
     * Reused by setRepeatMode, so quick repeat toggles replace the text of one toast instead of
     * stacking new ones.
     */
    private Toast toast = null;
    boolean serviceBound = false;
    /**
     * Marks a bind already issued, so that onStart and playTrackAt do not bind again before
     * serviceBound is set. onStop clears both flags after unbinding.
     */
    private boolean bindRequested = false;
    /**
     * Rotation read in onCreate, -1 until then. onPause compares it with the current rotation to
     * tell a pause caused by rotation from any other pause.
     */
    private int displayRotation = -1;

    /**
     * Content view of the track info dialog, kept from onCreateDialog so onPrepareDialog can fill
     * it and onSaveInstanceState can read its scroll position.
     */
    private View trackInfoView;
    /**
     * Fetched track info fields plus the dialog's scroll offset. All of them round-trip through
     * the bundle, so a rotation keeps the dialog's contents and position.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Action bar navigation index, -1 until onCreate computes it. It is reused in onStart and by
     * the share texts that fall back to the app title.
     */
    int actionBarIndex = -1;
    /**
     * List view state taken from the bundle in onRestoreInstanceState and applied once in
     * onResume, then cleared.
     */
    private Parcelable savedListState;
    /**
     * Whether the playlist comes through the playlist manager rather than straight from resource
     * arrays. It decides loading in onCreate, reloading in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;

    /**
     * Set by onRetainNonConfigurationInstance. While it is true, onDestroy and onUserLeaveHint
     * leave playback running.
     */
    private boolean changingConfiguration;

    /**
     * Set when showProgress runs before the refresh menu item exists, so onCreateOptionsMenu can
     * start the spinner once the item is found. It is also saved in the bundle.
     */
    private boolean progressPending;
    private MenuItem refreshMenuItem;
    /**
     * Added to a list row to get the playlist index in onListItemClick, onCreateContextMenu and
     * onContextItemSelected.
     */
    private int listOffset;

    /**
     * Bound audio service, or null before binding and after onDestroy. Playback paths check it for
     * null before use.
     */
    AudioService service;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Current playlist, null until onCreate builds it or the playlist manager delivers it. The
     * list adapter, the context menu, the share text and the repeat settings all read it.
     */
    Playlist playlist;

    /**
     * Built once per activity instance around this activity, so the connections and runnables can
     * update it through its package-visible fields and static helpers.
     */
    private ServiceConnection serviceConnection = new SoundboardServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new SoundboardCacheConnection(this);
    private RepeatingTimer blinkTimer = new RepeatingTimer(new SoundboardBlinkRunnable(this));
    Runnable updateRunnable = new UpdateRunnable(this);

    /**
     * Decides in onCreate whether the action bar shows home as up.
     */
    private static HomeUpPolicy homeUpPolicy = new HomeUpPolicy();

    public Audio48572() {
    }

    /**
     * Given an audio item, create a description of it for sharing.
     * @param audioItem The audio item.
     * @return The description of the audio item.
     */
    private String describeItem(AudioItem audioItem) {
        // Starts from the title, then adds a parenthesised list of whichever of artist, album and
        // year are non-empty, then the URI for URL items. Example: title Song, artist A, no album,
        // year 1999 gives Song (A, 1999). An item without a title is described by its URI alone,
        // and a null item by the empty string.
        String description = "";
        if (audioItem != null) {
            description = audioItem.getTitle();
            if (description != null && description.length() > 0) {
                String artistName = audioItem.getArtist();
                String albumName = audioItem.getAlbum();
                String publishedYear = audioItem.getYear();
                boolean hasArtist = artistName != null && artistName.length() > 0;
                boolean hasAlbum = albumName != null && albumName.length() > 0;
                boolean hasPublishedYear = publishedYear != null && publishedYear.length() > 0;
                // Only non-empty parts appear, joined by commas, so neither empty parentheses nor
                // a leading comma can occur. Album and year without an artist give (Album, 1999).
                if (hasArtist || hasAlbum || hasPublishedYear) {
                    description += " (";
                    if (hasArtist) {
                        description += artistName;
                        if (hasAlbum) description += ", " + albumName;
                        if (hasPublishedYear) description += ", " + publishedYear;
                    } else if (hasAlbum) {
                        description += albumName;
                        if (hasPublishedYear) description += ", " + publishedYear;
                    } else if (hasPublishedYear) {
                        description += publishedYear;
                    }
                    description += ")";
                }
                // For a URL item the address follows after one space, as in Song (A) followed by
                // the item's URI.
                if (audioItem.isUrl()) {
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += audioItem.getUri();
                }
            } else {
                // Without a title the URI stands in for the whole description. This branch skips
                // the URL append above, so the URI never appears twice.
                String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    description = uri;
                } else {
                    description = "";
                }
            }
        }
        // Every result, empty or not, is wrapped in the listening_to string resource.
        return getString(R.string.listening_to, description);
    }

    /**
     * Set the current item as ringtone.
     * @param listIndex The 0-based index of the list item.
     * @param ringtoneType The type of ringtone.
     */
    private void setAsRingtone(int listIndex, int ringtoneType) {
        // The checks run in order: external storage mounted, playlist present, index valid, not a
        // live stream, then phone capability for TYPE_RINGTONE. Each failure shows a long toast,
        // and nothing is started.
        final String externalStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            if (playlist != null) {
                AudioItem audioItem = playlist.isValidIndex(listIndex) ? playlist.getItem(listIndex) : null;
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if (hasPhoneService() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("net.mivorio.dev354080.app396480.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("net.mivorio.dev354080.app396480.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("net.mivorio.dev354080.app396480.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        // When the item already has a file in the audio cache, the cached path
                        // goes along with the item, the folder and the type.
                        if (isCached(audioItem.getUri())) intent.putExtra("net.mivorio.dev354080.app396480.SetRingtoneService.CACHED_PATH", audioCache.getPath(audioItem.getUri()));
                        startService(intent);
                    } else {
                        String message = getString(R.string.unable_to_set_ringtone_on_wifi);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    String message = getString(R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            } else {
                String message = getString(R.string.error_no_playlist);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        } else {
            String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Ask the playlist manager to load the playlist.
     * @param maxCachedAgeMilliSecs The maximum age of a cached playlist file to use in milliseconds.
     */
    private void loadPlaylist(long maxCachedAgeMilliSecs) {
        // The load runs in the playlist manager service, and its outcome comes back as one of the
        // broadcasts that playlistReceiver filters for in onStart. The file name must match the
        // one used by savePlaylist and expandPlaylist.
        Intent intent = new Intent("net.mivorio.dev354080.app396480.Audio48572.PlaylistManager.action.LOAD", null, this,
                Audio48572_PlaylistManager.class);
        intent.putExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.FILENAME", "Audio48572_playlist.json");
        intent.putExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.MAX_AGE_MILLISECS", maxCachedAgeMilliSecs);
        startService(intent);
    }

    /**
     * Refresh the display of the list.
     * @param listView The list view to refresh.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            // Create the adapter, or give the existing one the current playlist.
            if (getListAdapter() == null) {
                // The first call creates the adapter. Later calls hand the existing adapter the
                // current playlist, which may be null or newly loaded.
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio48572));
            } else {
                PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }

            // Restore list scroll position.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            // Restores the row and pixel offset that saveListPosition stored. With nothing saved
            // it goes to row 0 at offset 0.
            if (preferences != null) {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // Begin playing immediately.
            if (initialScrollPending && playlist != null && service != null) {
                // playing is true when the service holds this same playlist. A stopped service, or
                // one playing another playlist, gets this list's first track.
                boolean playing = playlist.isSamePlaylist(service.getPlaylist());
                if (service.isStopped() || (service.isPlaying() && !playing)) {
                    playTrackAt(0);
                }
                initialScrollPending = false;
            }
        }
    }

    /**
     * Update the status text.
     * @param text The new status text.
     */
    void setStatusText(String text) {
        // Kept in statusText so onSaveInstanceState can store it and onCreate can put it back.
        statusText = text;
        if (titleText == null) titleText = (TextView)findViewById(R.id.track_title);
        if (titleText != null) titleText.setText(text);
    }

    /**
     * Set the repeat mode for the current playlist.
     * @param mode The repeat mode.
     * @param message The message to display.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        // The mode goes to the service, the playlist and the preferences. getRepeatMode reads the
        // preferences first, so it agrees with the player.
        if (service != null) service.setRepeatMode(mode);
        if (playlist != null) playlist.setRepeatMode(mode);
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Stored as the enum name, which getRepeatMode turns back into a constant with
                // RepeatMode.valueOf.
                editor.putString(PREF_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                // Created once with empty text and reused by later calls.
                if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    /**
     * Return whether the given URI has a file in the audio cache.
     * @param uri The URI of the audio item.
     * @return {@code true} if the cached file exists.
     */
    boolean isCached(String uri) {
        // False for a null cache, a null or empty URI, or no file at the path the cache gives for
        // that URI.
        return audioCache != null && uri != null && uri.length() > 0
                && new File(audioCache.getPath(uri)).exists();
    }

    /**
     * Hand a playlist to the audio service, keeping the service's current track selected in it.
     * @param newPlaylist The playlist to hand over.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a service and a new playlist. When the service already holds a
        // playlist that does not match this activity's playlist, the new one is handed over only
        // if it is the same playlist as the service's. Otherwise the method returns and the
        // service keeps its own.
        if (service != null && newPlaylist != null) {
            Playlist currentPlaylist = service.getPlaylist();
            if (currentPlaylist != null) {
                if (!currentPlaylist.matches(playlist)) {
                    if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Keeps the service's current track selected. The service playlist's current
                    // index is trusted only if the item there is the service's current item.
                    // Otherwise the item is looked up in the new playlist, first as an item, then
                    // by URI. Example: the index is 4 but item 4 is not the current item, and the
                    // item is found at 2, so 2 is selected.
                    int index = currentPlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(currentPlaylist.getItem(index), service.getCurrentItem())) {
                        AudioItem songItem = service.getCurrentItem();
                        if (songItem != null) {
                            index = newPlaylist.indexOfItem(songItem);
                            if (index == -1) index = newPlaylist.indexOfUri(songItem.getUri());
                        } else {
                            index = -1;
                        }
                    }
                    // isValidIndex screens out -1 and out-of-range results, leaving the new
                    // playlist's own current index in place.
                    if (newPlaylist.isValidIndex(index)) newPlaylist.setCurrentIndex(index);
                }
                // The service playlist's state is copied onto the new playlist before the service
                // switches to it.
                newPlaylist.applyState(service.getPlaylist());
            }
            service.setPlaylist(newPlaylist);
            service.setPlayerType(PLAYER_TYPE_SOUNDBOARD);
        }
    }

    /**
     * Given the 0-based index of a list item, start playing that track.
     * @param listIndex The 0-based index of the list item.
     */
    final void playTrackAt(int listIndex) {
        // The playlist's current index is set first, and the service receives this same playlist
        // object. The item is read from the adapter, and nothing is sent if it is null or the
        // service is not bound.
        if (playlist != null) playlist.setCurrentIndex(listIndex);
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(listIndex);
        if (audioItem != null && service != null) {
            service.setPlaylist(playlist);
            service.setPlayerType(PLAYER_TYPE_SOUNDBOARD);
            service.setPausedByUser(false);
            // The play action comes from the service, and the intent targets the service's own
            // class. The row travels as EXTRA_TRACK_INDEX.
            Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
            intent.putExtra(EXTRA_TRACK_INDEX, listIndex);
            startService(intent);
            // Dropped so the next setStatusText looks the title view up again.
            titleText = null;
            // If not yet bound, the same play intent is used to bind. bindRequested keeps onStart
            // from binding a second time.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Given a ringtone type, return a display name.
     * @param ringtoneType The type of ringtone.
     * @return The display name of the ringtone.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        // Only the three RingtoneManager types are accepted, and any other value throws
        // IllegalArgumentException. The context menu handlers pass only these three constants
        // through setAsRingtone.
        String ringtoneTypeName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ringtoneTypeName;
    }

    /**
     * Ask the playlist manager to expand the media.
     */
    final void expandPlaylist() {
        // The new playlist reaches the manager through a static setter, not the intent. Only the
        // resource array ids, the file name and the save flag travel as extras. Expansion finishes
        // later by broadcast, so showProgress starts a spinner that the static hideProgress helper
        // can stop.
        Intent intent = new Intent("net.mivorio.dev354080.app396480.Audio48572.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio48572_PlaylistManager.class);
        // Unlike the builder in onCreate, no tracks are set here. The resource array ids go to the
        // manager in the intent instead.
        Playlist expandedPlaylist = new PlaylistExpander(this).setName("Audio48572/playlist_396480_354080_48572")
                .setTrigger(PlaylistTrigger.MANUAL)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClassName(getClass().getName())
                .build();
        if (expandedPlaylist != null) {
            Audio48572_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            intent.putExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio48572_track_files);
            intent.putExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio48572_track_titles);
            intent.putExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio48572_track_descriptions);
            intent.putExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio48572_track_types);
            intent.putExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.FILENAME", "Audio48572_playlist.json");
            // SAVE_AFTER_EXPANDING is set, with the same file name that loadPlaylist and
            // savePlaylist use.
            intent.putExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgress();
        } else {
            // If the builder returns null, no intent is sent and no spinner starts. The list is
            // redrawn from the playlist already held.
            String message = getString(R.string.unable_to_expand_playlist);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Return the current repeat mode.
     * @return The repeat mode.
     */
    @SuppressWarnings("ConstantConditions")
    final RepeatMode getRepeatMode() {
        // Reads the stored enum name, defaulting to OFF when none is stored. The stored text must
        // be a RepeatMode name, as setRepeatMode writes, because valueOf throws
        // IllegalArgumentException for anything else.
        RepeatMode repeatMode = null;
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            String value = preferences.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(value);
        }
        // Reached only if getSharedPreferences returned null. The playlist's mode, then the
        // service's mode, then OFF is used, in that order.
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (service != null) {
                repeatMode = service.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Return the current shuffle mode.
     * @return The shuffle mode.
     */
    @SuppressWarnings("ConstantConditions")
    final PlayOrder getShuffleMode() {
        PlayOrder order = PlayOrder.SEQUENTIAL;
        if (order == null) {
            if (playlist != null) {
                order = playlist.getPlayOrder();
            } else if (service != null) {
                order = service.getPlayOrder();
            } else {
                order = PlayOrder.SEQUENTIAL;
            }
        }
        return order;
    }

    /**
     * Save the current position of the list.
     */
    private void saveListPosition() {
        // Saves the first visible row and its top pixel offset, so refreshList can return to the
        // exact scroll position, not just the row. An empty list has no child 0, and the offset is
        // then 0.
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = view == null ? 0 : view.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                editor.commit();
            }
        }
    }

    /**
     * Return whether this list's current playlist is the playlist currently playing.
     * @return {@code true} if this playlist is currently playing.
     */
    final boolean isPlaylistPlaying() {
        // Prev, next and go-to-current act on the service only when this check passes. Otherwise
        // they work on the list alone.
        return service != null && playlist != null && playlist.isSamePlaylist(service.getPlaylist());
    }

    /**
     * Return whether the device has Phone service.
     * @return True if phone service is available.
     */
    private boolean hasPhoneService() {
        // A missing TelephonyManager counts as having phone service. Only PHONE_TYPE_NONE rules it
        // out, which hides the ringtone menu entry and refuses TYPE_RINGTONE in setAsRingtone.
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Create an ACTION_SEND intent describing the item to be shared.
     * @return The configured intent.
     */
    private Intent createShareIntent() {
        // Prefers what the service reports: its now-playing text unless that is empty or equals
        // the no_track string, then the URI for URL items. Without a current service track it
        // describes the playlist's current item through describeItem.
        String shareText = "";
        if (service != null && service.hasCurrentTrack()) {
            String nowPlayingText = service.getNowPlayingText();
            if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, nowPlayingText);
            }
            AudioItem audioItem = service.getCurrentItem();
            if (audioItem != null && audioItem.isUrl()) {
                if (shareText.length() > 0) shareText += " ";
                shareText += audioItem.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) shareText = describeItem(playlist.getCurrentItem());
        }
        // Last fallback is the app title for the current action bar index, in the listening_to
        // format.
        if (shareText.length() == 0) shareText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, actionBarIndex));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * Start animating the indeterminate progress monitor in the action bar refresh button.
     * If the refresh button has not been created insert indeterminate progress instead,
     * and activate the refresh button when it does get created later.
     */
    private void showProgress() {
        // setActionView swaps the refresh button for the spinner layout. If the menu has not been
        // built yet, progressPending lets onCreateOptionsMenu apply it later.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Stop animating the indeterminate progress monitor in the action bar refresh button.
     */
    final void hideProgress() {
        if (refreshMenuItem != null) refreshMenuItem.setActionView(null);
        // The pending flag is cleared as well, so a menu built later does not start a spinner.
        progressPending = false;
    }

    /**
     * The helpers' form of {@link #hideProgress()}.
     */
    static void hideProgress(Audio48572 activity) {
        activity.hideProgress();
    }

    /**
     * The debug flag, which the connections hand on to the service.
     */
    static boolean isDebug() {
        return debug;
    }

    /**
     * Follows the service's state on the player bar: the position is shown once (position
     * broadcasts come only while playing) and the time label blinks while paused.
     */
    void updatePlayerStatus() {
        handler.post(updateRunnable);
        if (service != null && service.isPaused()) {
            // While paused, the timer makes the time label blink. Otherwise the timer stops and
            // the label is set visible, so it does not stay hidden once blinking ends.
            blinkTimer.start();
        } else {
            blinkTimer.stop();
            if (currentTimeText != null) currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the manager again for the saved playlist. Only an expandable playlist has one.
     */
    static void loadSavedPlaylist(Audio48572 activity) {
        // Reloads with the usual one-day age limit.
        if (activity.playlistExpandable) activity.loadPlaylist(MAX_CACHED_PLAYLIST_AGE_MILLISECS);
    }

    /**
     * Shows the list at its saved scroll position, which refreshList restores.
     */
    static void scrollToSavedPosition(Audio48572 activity) {
        activity.refreshList(activity.getListView());
    }

    /**
     * Drops the cache service once it is unbound or gone; the cache actions then fall back to
     * intents.
     */
    static void releaseCache(Audio48572 activity) {
        activity.audioCache = null;
    }

    /**
     * A new item's track info opens scrolled to the top.
     */
    static void resetTrackInfoScroll(Audio48572 activity) {
        activity.trackInfoScrollY = 0;
    }

    /**
     * The fetch is over, so a save no longer restores it.
     */
    static void clearPendingTrackInfo(Audio48572 activity) {
        activity.pendingTrackItem = null;
        // currentTask is dropped too, so onDestroy has nothing left to cancel.
        activity.currentTask = null;
    }

    /**
     * Ask the playlist manager to save the playlist.
     */
    final void savePlaylist() {
        // The playlist object is handed to the manager through the static setter before the SAVE
        // intent starts. The file name matches the one loadPlaylist reads.
        Intent intent = new Intent("net.mivorio.dev354080.app396480.Audio48572.PlaylistManager.action.SAVE", null, this,
                Audio48572_PlaylistManager.class);
        intent.putExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.FILENAME", "Audio48572_playlist.json");
        Audio48572_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            // Buttons are told apart by view id. An id matching none of the branches does nothing.
            int id = view.getId();
            if (id == R.id.play) {
                // Start playing this track in the selected mode
                if (service != null) {
                    service.setPlaylist(playlist);
                    service.setPlayerType(PLAYER_TYPE_SOUNDBOARD);
                    Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
                    intent.putExtra(EXTRA_TRACK_INDEX,
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra(EXTRA_PLAYER_TYPE, PLAYER_TYPE_SOUNDBOARD);
                    startService(intent);

                    Analytics.trackEvent("Soundboard", "Play", "Audio48572");
                }
            } else if (id == R.id.pause) {
                if (service != null) {
                    Intent intent = new Intent(service.getPauseAction(), null, this, service.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (service != null) {
                    Intent intent = new Intent(service.getStopAction(), null, this, service.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // If the service is playing this list, previous and next go to the service.
                // Otherwise only the list's own current index moves and the rows redraw, without
                // starting playback.
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(service.getPreviousAction(), null, this, service.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                        if (listAdapter != null) listAdapter.notifyDataSetChanged();
                    } else {
                        String message = getString(R.string.error_no_playlist);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(service.getNextAction(), null, this, service.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(TrackTrigger.MANUAL);
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                        if (listAdapter != null) listAdapter.notifyDataSetChanged();
                    } else {
                        String message = getString(R.string.error_no_playlist);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlayOrder order = getShuffleMode();
                if (order == PlayOrder.SEQUENTIAL) {
                    order = PlayOrder.SHUFFLE;
                } else {
                    order = PlayOrder.SEQUENTIAL;
                }

            } else if (id == R.id.indicator_repeat_box) {
                // Each tap moves one step through OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with
                // a short toast naming the new mode.
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The menu item id is the list row set in onCreateContextMenu, and adding listOffset gives
        // the playlist index. An id of -1 goes straight to the superclass.
        boolean handled = true;
        int listIndex = item.getItemId();
        if (listIndex != -1) {
            int pageItemNumber = listOffset + listIndex;
            switch (item.getGroupId()) {
                case GROUP_RINGTONE:
                    if (ringtoneEnabled) setAsRingtone(pageItemNumber, RingtoneManager.TYPE_RINGTONE);
                    break;
                case GROUP_NOTIFICATION_SOUND:
                    if (notificationEnabled) setAsRingtone(pageItemNumber, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case GROUP_ALARM_SOUND:
                    if (alarmEnabled) setAsRingtone(pageItemNumber, RingtoneManager.TYPE_ALARM);
                    break;
                // Play now and play with app both start the row through playTrackAt and log the
                // same play event.
                case GROUP_PLAY_NOW:
                    playTrackAt(pageItemNumber);
                    Analytics.trackEvent("Soundboard", "Play", "Audio48572");
                    break;
                case GROUP_PLAY_WITH_APP:
                    playTrackAt(pageItemNumber);
                    Analytics.trackEvent("Soundboard", "Play", "Audio48572");
                    break;
                case GROUP_SHOW_INFO:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(pageItemNumber);
                        if (audioItem != null) {
                            pendingTrackItem = audioItem;
                            showDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                    break;
                case GROUP_SHARE:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(pageItemNumber);
                            if (audioItem != null) {
                                String shareText = describeItem(audioItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, actionBarIndex));
                                }
                                intent = new Intent(Intent.ACTION_SEND)
                                        .setType("text/plain")
                                        .putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                String message = getString(R.string.error_could_not_get_selected_item);
                                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            String message = getString(R.string.error_no_playlist);
                            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) startActivity(intent);
                    }
                    break;
                // Downloads the item into the cache with autoplay set. Items that are not
                // cacheable, and live streams, are skipped. Without a bound cache, an equivalent
                // DOWNLOAD intent starts the cache service.
                case GROUP_PLAY_IN_SOUNDBOARD:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(pageItemNumber);
                        if (audioItem != null && audioItem.isCacheable()) {
                            if (!audioItem.getTrackType().isLiveStream()) {
                                if (audioCache != null) {
                                    audioCache.download(audioItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("net.mivorio.dev354080.app396480.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("net.mivorio.dev354080.app396480.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("net.mivorio.dev354080.app396480.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                                Analytics.trackEvent("Soundboard", "Play", "Audio48572");
                            }
                        }
                    }
                    break;
                // Same as the case above, but autoplay is off, so the item is only stored.
                case GROUP_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(pageItemNumber);
                        if (audioItem != null && audioItem.isCacheable()) {
                            if (!audioItem.getTrackType().isLiveStream()) {
                                if (audioCache != null) {
                                    audioCache.download(audioItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("net.mivorio.dev354080.app396480.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("net.mivorio.dev354080.app396480.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("net.mivorio.dev354080.app396480.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache. Without one, this choice does nothing.
                case GROUP_DOWNLOAD_CANCEL:
                    if (playlist != null && audioCache != null) {
                        AudioItem audioItem = playlist.getItem(pageItemNumber);
                        if (audioItem != null) {
                            audioCache.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case GROUP_DOWNLOAD_DELETE:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(pageItemNumber);
                        if (audioItem != null) {
                            if (audioCache != null) {
                                audioCache.deleteItem(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("net.mivorio.dev354080.app396480.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("net.mivorio.dev354080.app396480.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Pause and stop act only when the row is the current track of the playlist the
                // service is playing. A request for any other row is ignored.
                case GROUP_PAUSE:
                    if (service != null && playlist != null) {
                        boolean isCurrentTrack = playlist.isSamePlaylist(service.getPlaylist())
                                && playlist.isCurrentIndex(pageItemNumber);
                        if (isCurrentTrack) {
                            service.setPlayerType(PLAYER_TYPE_SOUNDBOARD);
                            service.setPausedByUser(false);
                            Intent intent = new Intent(service.getPauseAction(), null, this, service.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case GROUP_STOP:
                    if (service != null && playlist != null) {
                        boolean isCurrentTrack = playlist.isSamePlaylist(service.getPlaylist())
                                && playlist.isCurrentIndex(pageItemNumber);
                        if (isCurrentTrack) {
                            service.setPlayerType(PLAYER_TYPE_SOUNDBOARD);
                            service.setPausedByUser(false);
                            Intent intent = new Intent(service.getStopAction(), null, this, service.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // For the playing track, the service seeks to 0 and the cache progress is zeroed.
                // For any other row only the cache progress is zeroed, which needs the bound
                // cache. Rows redraw only when something changed.
                case GROUP_RESET_POSITION:
                    if (service != null && playlist != null) {
                        boolean dirty = false;
                        boolean isCurrentTrack = playlist.isSamePlaylist(service.getPlaylist())
                                && playlist.isCurrentIndex(pageItemNumber);
                        if (isCurrentTrack) {
                            service.setPlayerType(PLAYER_TYPE_SOUNDBOARD);
                            service.setPausedByUser(false);
                            service.seekTo(0);
                            if (audioCache != null) audioCache.setProgress(playlist.getItemKey(pageItemNumber), 0);
                            dirty = true;
                        } else {
                            if (audioCache != null) {
                                audioCache.setProgress(playlist.getItemKey(pageItemNumber), 0);
                                dirty = true;
                            }
                        }
                        if (dirty) {
                            BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                            if (listAdapter != null) listAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        Analytics.initialize(this);

        // Computed only when still -1, so an index already set is kept.
        if (actionBarIndex == -1) actionBarIndex = ActionBarHelper.computeIndex(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configureActionBar(actionBar, false, homeUpPolicy.shouldUseHomeAsUp(this, "button_grid"));
            ActionBarHelper.applyIndex(this, actionBar, actionBarIndex);
        }

        ListView listView = getListView();

        // Registering the list gives each row the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageHelper.loadImage(backgroundImage, getResources(), R.drawable.audio48572_background_image);
        }
        boolean tasksPending = false;
        // Restores the dialog, status and action-bar state saved by onSaveInstanceState. A saved
        // pendingTrackItem means a track-info fetch was running, so tasksPending becomes true.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
            pendingTrackItem = savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
            if (pendingTrackItem != null) tasksPending = true;
            trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
            if (statusText != null) setStatusText(statusText);
            progressPending = savedInstanceState.getBoolean(KEY_PROGRESS_PENDING);
            needsRefreshAction = savedInstanceState.getBoolean(KEY_NEEDS_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        }
        initialScrollPending = false;
        // If the manager is not already loading or expanding, the playlist source is decided
        // afresh from the resource arrays.
        if (!Audio48572_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio48572_track_types, R.array.Audio48572_track_files);
            if (playlistExpandable) {
                needsRefreshAction = true;
                long age = MAX_CACHED_PLAYLIST_AGE_MILLISECS;
                // With the track info dialog shown or a fetch pending, the load gets age 0 instead
                // of the one-day limit.
                if (showingTrackInfo || tasksPending) age = 0;
                loadPlaylist(age);
            } else {
                // A non-expandable playlist is built straight from the four resource arrays and
                // shown at once, with no trip through the manager.
                playlist = new PlaylistExpander(this).setName("Audio48572/playlist_396480_354080_48572")
                        .setTracks(this,
                                R.array.Audio48572_track_files,
                                R.array.Audio48572_track_titles,
                                R.array.Audio48572_track_descriptions,
                                R.array.Audio48572_track_types)
                        .setTrigger(PlaylistTrigger.MANUAL)
                        .setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwnerClassName(getClass().getName())
                        .build();
                refreshList(listView);
            }
        } else {
            // The manager is already busy. On a fresh start the flags are derived here; otherwise
            // the bundle values restored above stand. A running expansion also shows the spinner.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio48572_track_types,
                    R.array.Audio48572_track_files);
                needsRefreshAction = playlistExpandable;
            }
            if (Audio48572_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }
        // Hardware volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHooks.onCreateLayout(this, (LinearLayout)findViewById(R.id.contentLayout));
        AppInitializer.initialize(this);

        // Stored for onPause, which stops playback only if the rotation has not changed.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) displayRotation = display.getRotation();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // menuInfo is an AdapterContextMenuInfo because the menu was registered on the list view.
        // Every item's id is info.position, the row without listOffset, and onContextItemSelected
        // adds the offset back.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int pageItemNumber = info.position + listOffset;
        // No entries are added for a row outside the playlist or when no playlist is loaded.
        if (playlist != null && playlist.isValidIndex(pageItemNumber)) {
            AudioItem audioItem = playlist.getItem(pageItemNumber);
            if (audioItem != null) {
                String trackName = audioItem.getTitle();
                menu.setHeaderTitle(trackName);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs phone service, matching setAsRingtone's own check.
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(GROUP_RINGTONE, info.position, android.view.Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(GROUP_NOTIFICATION_SOUND, info.position, android.view.Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(GROUP_ALARM_SOUND, info.position, android.view.Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(GROUP_SHARE, info.position, android.view.Menu.NONE, R.string.audio_context_menu_share);
            }
            menu.add(GROUP_SHOW_INFO, info.position, android.view.Menu.NONE, R.string.audio_context_menu_track_info);
            menu.add(GROUP_PLAY_NOW, info.position, android.view.Menu.NONE, R.string.audio_context_menu_play_now);
            menu.add(GROUP_PLAY_WITH_APP, info.position, android.view.Menu.NONE, R.string.audio_context_menu_play_with_app);
            menu.add(GROUP_PLAY_IN_SOUNDBOARD, info.position, android.view.Menu.NONE, R.string.audio_context_menu_play_in_soundboard);
            menu.add(GROUP_DOWNLOAD, info.position, android.view.Menu.NONE, R.string.audio_context_menu_download);
            menu.add(GROUP_DOWNLOAD_CANCEL, info.position, android.view.Menu.NONE, R.string.audio_context_menu_download_cancel);
            menu.add(GROUP_DOWNLOAD_DELETE, info.position, android.view.Menu.NONE, R.string.audio_context_menu_download_delete);
            menu.add(GROUP_PAUSE, info.position, android.view.Menu.NONE, R.string.audio_context_menu_pause);
            menu.add(GROUP_STOP, info.position, android.view.Menu.NONE, R.string.audio_context_menu_stop);
            menu.add(GROUP_RESET_POSITION, info.position, android.view.Menu.NONE, R.string.audio_context_menu_reset_position);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_PROGRESS:
                dialog = DialogFactory.create(this);
                break;
            case DIALOG_TRACK_INFO:
                // Managed dialogs are created once per id, so this view is kept in trackInfoView
                // and refilled by onPrepareDialog on each showing.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
                        .setOnCancelListener(new TrackInfoOkListener(this))
                        .create();
                break;
            case DIALOG_GET_TRACK_INFO:
                // Indeterminate waiting dialog. onPrepareDialog starts the fetch behind it, and
                // cancelling reaches ProgressCancelListener.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.soundboard_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
                actionProvider.a("share_history.xml");
                actionProvider.a(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.inflateMenu(inflater, menu);
        // The refresh item stays only when needsRefreshAction is set. refreshMenuItem is kept so
        // showProgress and hideProgress can swap its action view, and a spinner requested earlier
        // starts now.
        if (needsRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) showProgress();
        } else{
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped on a real destroy. changingConfiguration marks a configuration change,
        // which keeps playback running.
        ActivityLifecycleHooks.onDestroy(this);
        super.onDestroy();

        if (service != null) {
            if (!changingConfiguration && service.isActive()) {
                Intent intent = new Intent(service.getStopAction(), null, this, service.getClass());
                startService(intent);
            }
        }

        // The running fetch is cancelled and dropped along with its pending item.
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingTrackItem = null;
        service = null;
        // Drawables are cleared from the background view before the reference is dropped.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int listIndex, long id) {
        // Adds listOffset to the row. A negative result plays nothing, but the superclass still
        // gets the click.
        int pageItemNumber = listOffset + listIndex;
        if (pageItemNumber >= 0) {
            playTrackAt(pageItemNumber);
            Analytics.trackEvent("Soundboard", "Play", "Audio48572");
        }
        super.onListItemClick(listView, view, listIndex, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean
                handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (service != null) {
                    Intent intent = new Intent(service.getStopAction(), null, this, service.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // Saving the position first lets refreshList return the list to the same place
                // once the expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                Analytics.trackEvent("Soundboard", "Refresh", "Audio48572");
                Analytics.logEvent("Soundboard", "Refresh", null);
                handled = true;
                break;
            case R.id.share:
                // Builds the same text as the share action provider in the menu.
                Intent intent = createShareIntent();
                startActivity(intent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                break;
            case R.id.shuffle_mode_off:
                break;
            case R.id.repeat_mode_off:
                // The repeat choices need a playlist and set the mode without a toast.
                // onPrepareOptionsMenu checks the matching item the next time the menu opens.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                // The service's current track is a row here only while it holds this playlist.
                int currentRow = isPlaylistPlaying() && service.hasCurrentTrack()
                        ? playlist.indexOfUri(service.getCurrentItem().getUri()) : -1;
                // -1 covers both a URI not in the list and a service that is not playing this
                // list. Either way a toast replaces the jump.
                if (currentRow != -1) {
                    getListView().setSelection(currentRow);
                } else {
                    String message = getString(R.string.no_current_track);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
        }

        // Items not handled above go to the action bar helper, then to the superclass. Items
        // marked handled skip both.
        return handled || ActionBarHelper.handleItemSelected(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHooks.onPause(this);

        super.onPause();

        // Leaving the screen stops an active service unless the display rotation changed since
        // onCreate.
        if (service != null && service.isActive()) {
            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            if (display != null) {
                int rotation = display.getRotation();
                // Only stop when the pause is not caused by a rotation.
                if (displayRotation == rotation) {
                    Intent intent = new Intent(service.getStopAction(), null, this, service.getClass());
                    startService(intent);
                }
            }
        }
        // Saved on every pause, so refreshList can restore it after a reload or in a new activity.
        saveListPosition();
        // changingConfiguration is reset so that only a configuration change after this pause keeps
        // playback alive.
        changingConfiguration = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        final TextView textView;
        switch (id) {
            case DIALOG_TRACK_INFO:
                // Fills the dialog from the stored fields only while showingTrackInfo is set and
                // the view exists. Each optional field shows its heading, divider and text when
                // the value is non-empty, and sets all three GONE otherwise, so a reused dialog
                // keeps no section from an earlier track.
                if (showingTrackInfo && trackInfoView != null) {
                    textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        // A missing title shows the track_has_no_title string instead of hiding
                        // the line.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    final TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);

                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                        if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                        if (artistLine != null) artistLine.setVisibility(View.GONE);
                        if (artistText != null) artistText.setVisibility(View.GONE);
                    }

                    final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    final View albumLine = trackInfoView.findViewById(R.id.album_line);
                    final TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);

                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                        if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                        if (albumLine != null) albumLine.setVisibility(View.GONE);
                        if (albumText != null) albumText.setVisibility(View.GONE);
                    }

                    final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    final View yearLine = trackInfoView.findViewById(R.id.year_line);
                    final TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);

                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                        if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                        if (yearLine != null) yearLine.setVisibility(View.GONE);
                        if (yearText != null) yearText.setVisibility(View.GONE);
                    }

                    final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    final TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                        if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                        if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                        if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                    }

                    final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    final TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);

                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                        if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            // Posted so the saved scroll offset is applied after the scroll view
                            // has taken its new text. It is restored only when a description
                            // exists.
                            if (scrollView != null) scrollView.post(new RestoreScrollRunnable(this, scrollView));
                        }
                    } else {
                        if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                        if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                        if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                    }
                }
                break;
            case DIALOG_GET_TRACK_INFO:
                // Starts the fetch that matches the item. Live streams go to
                // LiveStreamMetadataTask with the URI, assets to MetadataTask with an opened file
                // descriptor, and anything else to RemoteMetadataTask with the URI. The task is
                // stored in currentTask so onDestroy can cancel it.
                AudioItem audioItem = pendingTrackItem;
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        SoundboardTrackInfoCallback callback = new SoundboardTrackInfoCallback(this, audioItem);
                        LiveStreamMetadataTask task = new LiveStreamMetadataTask(callback);
                        currentTask = task;
                        task.execute(audioItem.getUri());
                    } else {
                        FileTrackInfoCallback callback = new FileTrackInfoCallback(this, audioItem);
                        if (audioItem.isAsset()) {
                            MetadataTask task = new MetadataTask(callback);
                            currentTask = task;
                            try {
                                String assetName = audioItem.getUri();
                                // Assets are read from under the playlist folder when it has one.
                                // For example, folder audio and URI a.mp3 open audio/a.mp3. A list
                                // still loading after a recreation has no folder yet.
                                String assetFolder = playlist != null ? playlist.getFolder() : null;
                                if (assetFolder != null && !"".equals(assetFolder)) {
                                    assetName = assetFolder + "/" + assetName;
                                }
                                // openFd throws IOException for an asset that is missing or cannot
                                // be opened as a descriptor, such as a compressed one. The catch
                                // then clears the task state and posts the callback, so the
                                // waiting dialog still gets an answer.
                                AssetFileDescriptor descriptor = getAssets().openFd(assetName);
                                task.execute(descriptor);
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                                currentTask = null;
                                pendingTrackItem = null;
                                if (handler != null) handler.post(callback);
                            }
                        } else {
                            RemoteMetadataTask task = new RemoteMetadataTask(callback);
                            currentTask = task;
                            task.execute(audioItem.getUri());
                        }
                    }
                } else {
                    // With no pending item, TrackInfoNullRunnable is posted instead and the error
                    // is logged.
                    if (handler != null) handler.post(new TrackInfoNullRunnable(this));
                    Analytics.logEvent("Soundboard", "Show Track Info", "Error (AudioItem null)");
                }
                break;
            case DIALOG_PROGRESS:
                DialogFactory.prepare(dialog);
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu item that matches the stored repeat mode. The repeat_mode_off item is
        // the default when no case matches.
        int id = R.id.repeat_mode_off;
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu submenu = repeatItem.getSubMenu();
            if (submenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem repeatModeItem = submenu.findItem(id);
                if (repeatModeItem != null) repeatModeItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an expandable playlist is refreshed. An EXPANDED status expands again, SAVED
        // reloads with the one-day limit, and any other status leaves the list as it is.
        if (playlistExpandable) {
            ActivityLifecycleHooks.onRestart();
            PlaylistStatus status = Audio48572_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(MAX_CACHED_PLAYLIST_AGE_MILLISECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, which applies it to the list view and clears it.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        ActivityLifecycleHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The framework calls this before a destroy caused by a configuration change, so the flag
        // tells onDestroy to keep playback running.
        changingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is taken fresh from the list view, not from the held field.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        // Written only while a fetch is pending. onCreate treats its presence as a pending task.
        if (pendingTrackItem != null) outState.putParcelable(KEY_GETTING_TRACK_INFO, pendingTrackItem);
        outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is read live from the dialog, so a rotation keeps the place in a long
        // description.
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                int y = scrollView.getScrollY();
                trackInfoScrollY = y;
                outState.putInt(KEY_TRACK_INFO_SCROLL_Y, y);
            }
        }
        outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(KEY_PROGRESS_PENDING, progressPending);
        outState.putBoolean(KEY_NEEDS_REFRESH_ACTION, needsRefreshAction);
        outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(KEY_STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHooks.onStart(this);
        ActionBarHelper.setSelectedIndex(getSupportActionBar(), actionBarIndex);

        playbackMode = PodcastPreferences.getPlaybackMode(this);

        // Binds the player with the START action unless a bind is already done or requested.
        // playTrackAt may have issued one already.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent(START, null, this, SoundboardService.class);
            intent.putExtra(EXTRA_PLAYER_TYPE, PLAYER_TYPE_SOUNDBOARD);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache is bound beside the player, so the cache actions reach it directly.
        if (!cacheBound) bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        // Looked up on each start, since onStop drops seekBar.
        seekBar = (SeekBar)findViewById(R.id.seek_bar);
        currentTimeText = (TextView)findViewById(R.id.time_current);

        // Each receiver is registered once and stored, so onStop can unregister exactly what was
        // registered. The null checks keep a repeated onStart from registering twice.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(STATE_CHANGED);
            intentFilter.addAction(NOW_PLAYING_TEXT_CHANGED);
            intentFilter.addAction(POSITION_CHANGED);
            intentFilter.addAction(TRACK_CHANGED);
            intentFilter.addAction(ERROR);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, intentFilter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("net.mivorio.dev354080.app396480.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("net.mivorio.dev354080.app396480.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) registerReceiver(ringtoneReceiver, intentFilter);
        }

        // Playlist manager outcomes: loaded, not loaded, saved, expanded and error, all handled by
        // PlaylistManagerReceiver.
        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("net.mivorio.dev354080.app396480.Audio48572.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("net.mivorio.dev354080.app396480.Audio48572.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("net.mivorio.dev354080.app396480.Audio48572.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("net.mivorio.dev354080.app396480.Audio48572.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("net.mivorio.dev354080.app396480.Audio48572.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) registerReceiver(playlistReceiver, intentFilter);
        }

        Analytics.startSession(this, "Soundboard");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves an expandable playlist unless the manager is already saving or expanding.
        if (playlistExpandable && !Audio48572_PlaylistManager.isSavingOrExpanding(this)) savePlaylist();

        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }

        // Unbinding resets both bind flags so the next onStart binds again. The cache reference is
        // dropped through releaseCache, so the cache actions use intents while the activity is
        // stopped.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
            releaseCache(this);
        }
        // The blink timer stops and the receivers are unregistered here, matching their setup in
        // onStart.
        blinkTimer.stop();
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // View references are dropped. setStatusText and onStart look them up again.
        titleText = null;
        seekBar = null;

        // Any spinner stops here, and its pending flag clears with it.
        hideProgress();

        ActivityLifecycleHooks.onStop(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        // When the user navigates away, for example with the home key, an active service is
        // stopped unless a configuration change is under way.
        if (service != null) {
            if (!changingConfiguration) {
                if (service.isActive()) {
                    Intent intent = new Intent(service.getStopAction(), null, this, service.getClass());
                    startService(intent);
                }
            }
        }
    }
}
