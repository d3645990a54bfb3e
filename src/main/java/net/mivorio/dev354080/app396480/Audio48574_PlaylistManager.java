/*
 * Loads a playlist from a file, expands the current playlist with tracks taken from string-array
 * resources, and saves a playlist to a file, each in answer to an intent action handled on the
 * worker thread in onHandleIntent. Every outcome is reported as a broadcast with CATEGORY_DEFAULT.
 * Status goes through setStatus, which keeps it in a volatile field and in private shared
 * preferences, so the static helpers can read it from any context. The loaded or expanded playlist
 * lives in a static field that EXPAND and SAVE read, so a load or setCurrentPlaylist has to come
 * first for them to succeed. CANCEL is acted on in onStartCommand on the main thread, which flags
 * the request, cancels the active store and expander, and stops the service.
 */
package net.mivorio.dev354080.app396480;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService hands the intents to a single worker thread one at a time, so LOAD, EXPAND and
 * SAVE never overlap within one instance.
 */
public class Audio48574_PlaylistManager extends IntentService {

    /**
     * Name of the private shared-preferences file whose "STATUS" key is written by setStatus and
     * read by getStatus.
     */
    private static final String PREFERENCES = "net.mivorio.dev354080.app396480.Audio48574.PlaylistManager";

    /**
     * Actions this service accepts; CANCEL is acted on in onStartCommand, and the others are
     * processed in onHandleIntent.
     */
    private static final String ACTION_LOAD = "net.mivorio.dev354080.app396480.Audio48574.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "net.mivorio.dev354080.app396480.Audio48574.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "net.mivorio.dev354080.app396480.Audio48574.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "net.mivorio.dev354080.app396480.Audio48574.PlaylistManager.action.CANCEL";

    /**
     * Actions of the broadcasts sent back; error and not-loaded broadcasts also carry the current
     * status name in EXTRA_STATUS.
     */
    private static final String ACTION_BROADCAST_ERROR = "net.mivorio.dev354080.app396480.Audio48574.PlaylistManager.broadcast.ERROR";
    private static final String ACTION_BROADCAST_PLAYLIST_SAVED = "net.mivorio.dev354080.app396480.Audio48574.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_BROADCAST_PLAYLIST_LOADED = "net.mivorio.dev354080.app396480.Audio48574.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = "net.mivorio.dev354080.app396480.Audio48574.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = "net.mivorio.dev354080.app396480.Audio48574.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String EXTRA_STATUS = "net.mivorio.dev354080.app396480.PlaylistManager.extra.STATUS";
    /**
     * Serves as the load source, the save target and the name echoed back in load, save and error
     * broadcasts.
     */
    private static final String EXTRA_FILENAME = "net.mivorio.dev354080.app396480.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "net.mivorio.dev354080.app396480.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "net.mivorio.dev354080.app396480.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "net.mivorio.dev354080.app396480.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "net.mivorio.dev354080.app396480.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "net.mivorio.dev354080.app396480.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "net.mivorio.dev354080.app396480.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "net.mivorio.dev354080.app396480.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Fallback for EXTRA_MAX_AGE_MILLISECS when the extra is absent: 24 × 3,600,000 = 86,400,000
     * ms.
     */
    private static final long DEFAULT_MAX_AGE_HOURS = 24L;

    /**
     * An IntentService must always have a constructor that calls the super constructor. The
     * string supplied to the super constructor is used to give a name to the IntentService's
     * background thread.
     */
    public Audio48574_PlaylistManager() {
        super("Audio48574_PlaylistManager");
    }

    /**
     * @return The current playlist available or null if none has been loaded.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Static, so it is shared by every instance of this service and stays readable through
     * getCurrentPlaylist when no service is running; load, expand and setCurrentPlaylist replace
     * it.
     */
    private static Playlist currentPlaylist;
    /**
     * In-memory copy of the last status set; broadcastError and onDestroy read it instead of going
     * to shared preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile;
     * once set it stays true for the rest of this instance's life.
     */
    private volatile boolean cancelRequested;

    /**
     * Task objects of the job in progress, volatile because onStartCommand and onDestroy cancel
     * them from the main thread while the worker uses them.
     */
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander playlistExpander;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Loads the playlist from the given file.
     *
     * @param fileName      The name of the file containing the playlist to be loaded.
     * @param maxAgeMillies Maximum age, in milliseconds, after which the playlist is too stale to be used.
     * @return The loaded playlist if successful, else null. Callers can decide to update or not a stale playlist based on the current status.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillies) {
        Playlist result = null;

        // A new store per load, assigned to the field before load runs, so that a cancel arriving
        // meanwhile reaches this store.
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // Taken before the load so that the age is measured against the start of the load
                // and not against its end.
                long now = System.currentTimeMillis();

                playlistStore.load(this, fileName);
                // The result stays null. A cancel leaves the status as the caller set it, normally
                // LOADING, and a failure sets ERROR_LOADING.
                if (playlistStore.isCancelled() || playlistStore.isFailed()) {
                    // Processing has been cancelled or has failed
                    if (playlistStore.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    long elapsedSinceLastModified = now - playlistStore.timestamp;
                    // A maxAge of 0 or less turns the age check off. A negative elapsed time,
                    // meaning a timestamp in the future, also counts as stale. With the 86,400,000
                    // ms default and a file stamped 90,000,000 ms ago, the file is STALE and null
                    // is returned.
                    if (maxAgeMillies > 0 && (elapsedSinceLastModified < 0 || elapsedSinceLastModified > maxAgeMillies)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // This is the only path that returns a playlist.
                        result = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }


    /**
     * Returns UNKNOWN when the key has never been written. Otherwise it returns the persisted name
     * converted back with valueOf, which throws for a string that is not a PlaylistStatus
     * constant.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        // The status is kept in shared preferences so that it can be read from other threads
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            String PREF_STATUS = "STATUS";
            if (sharedPreferences.contains(PREF_STATUS)) {
                String sharedPreferencesStatus = sharedPreferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
                return PlaylistStatus.valueOf(sharedPreferencesStatus);
            }
        }
        return PlaylistStatus.UNKNOWN;
    }


    /**
     * Reads this.status, so callers set the error status first. The file-name and playlist-id
     * extras are added only when non-null.
     */
    private void broadcastError(String fileName, String expandPlaylistId) {
        Intent broadcastError = new Intent();
        broadcastError.setAction(ACTION_BROADCAST_ERROR);
        broadcastError.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastError.putExtra(EXTRA_STATUS, this.status.name());
        if (fileName != null) {
            broadcastError.putExtra(EXTRA_FILENAME, fileName);
        }
        if (expandPlaylistId != null) {
            broadcastError.putExtra(EXTRA_PLAYLIST_ID, expandPlaylistId);
        }
        sendBroadcast(broadcastError);
    }


    /**
     * Lets other code install a playlist that a later EXPAND or SAVE will use.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audio48574_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * A null playlist, or a null or empty name, skips straight to ERROR_SAVING plus an error
     * broadcast. A successful save returns early. An IOException falls through to that same error
     * path.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field while status is SAVING, which tells onDestroy to leave this store
            // alone.
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);

                    // Now that the playlist has been saved, notify the receivers
                    Intent broadcastSaved = new Intent();
                    broadcastSaved.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
                    broadcastSaved.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastSaved.putExtra(EXTRA_FILENAME, fileName);
                    sendBroadcast(broadcastSaved);

                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // If not returned above this means an error was found
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * commit() writes synchronously, so a getStatus call right after this returns sees the new
     * value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }


    /**
     * This and the two helpers below read the persisted status, so they work without a reference
     * to a running service. A finished job leaves its final status, such as EXPANDED, in place.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        return getStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus playlistStatus = getStatus(ctx);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus playlistStatus = getStatus(ctx);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onDestroy() {
        // Unless saving, cancel a pending or running load
        if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.state = TaskState.CANCELLED;
        }

        // If expanding, cancel
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    /**
     * The IntentService calls this method from the default worker thread with the intent that started
     * the service. When this method returns, IntentService stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // A null intent is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set before any work so isLoadingOrExpanding reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);

                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_HOURS * DateUtils.HOUR_IN_MILLIS);

                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist downloadPlaylist = loadPlaylist(fileName, maxAgeMilliSecs);
                    // Cancellation is checked before the null result. A cancelled load therefore
                    // reports CANCELLED_LOADING through the error broadcast instead of
                    // PLAYLIST_NOT_LOADED.
                    if (cancelRequested || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (downloadPlaylist == null) {
                        // Not cancelled but no playlist. The broadcast carries whatever status
                        // loadPlaylist left, such as STALE or NOT_FOUND, so receivers can decide,
                        // for example, to refresh a stale file.
                        Intent broadcastNotLoaded = new Intent();
                        broadcastNotLoaded.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastNotLoaded.putExtra(EXTRA_STATUS, this.status.name());
                        broadcastNotLoaded.putExtra(EXTRA_FILENAME, fileName);
                        sendBroadcast(broadcastNotLoaded);
                    } else if (downloadPlaylist != null) {
                        Intent broadcastLoaded = new Intent();
                        broadcastLoaded.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
                        broadcastLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static playlist is replaced before sending, so receivers that call
                        // getCurrentPlaylist get the new one.
                        Audio48574_PlaylistManager.currentPlaylist = downloadPlaylist;
                        broadcastLoaded.putExtra(EXTRA_FILENAME, fileName);
                        sendBroadcast(broadcastLoaded);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist expandPlaylist = null;
                // Copied into a local so that a setCurrentPlaylist made during expansion does not
                // change the source midway.
                Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String expandPlaylistId = sourcePlaylist.getId();
                    // A missing resource-id extra yields 0, which is not a valid resource id, so
                    // getStringArray would throw Resources.NotFoundException further down.
                    int resIdFiles = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int resIdTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int resIdDescriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int resIdTrackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String saveToFileName = intent.getStringExtra(EXTRA_FILENAME);// The name of the file where playlist will be saved after expanding; can be empty
                    // Saving needs both the boolean extra and a non-empty name. A null name passes
                    // this test, and savePlaylist's own check then handles it.
                    boolean willSaveAfterExpanding = !"".equals(saveToFileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel that arrived before expansion started is reported here with the
                    // source id, and no expander is created.
                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                        // Reported here, so the checks after the expansion are skipped.
                        return;
                    } else if (sourcePlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field so that onStartCommand and onDestroy can cancel
                            // it while addTracks and build run.
                            playlistExpander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getTitle());
                            if (playlistExpander != null) {
                                String[] files = resources.getStringArray(resIdFiles);
                                String[] titles = resources.getStringArray(resIdTitles);
                                String[] descriptions = resources.getStringArray(resIdDescriptions);
                                String[] trackTypes = resources.getStringArray(resIdTrackTypes);
                                // The source's tracks are added first, then its description and
                                // dates are copied, and the resource tracks are appended last, so
                                // the original tracks come before the new ones.
                                expandPlaylist = playlistExpander.addTracks(sourcePlaylist.getTracks()).setDescription(sourcePlaylist.getDescription()).setCreatedDate(sourcePlaylist.getCreatedDate()).setModifiedDate(sourcePlaylist.getModifiedDate()).addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // See if user has cancelled expanding and broadcast
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expandPlaylistId);
                    } else if (expandPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, expandPlaylistId);
                    } else {
                        // On success the status becomes EXPANDED, the static playlist is replaced
                        // and the new id is broadcast. The optional save then moves the status on
                        // to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandPlaylist != null) {
                            Intent broadcastExpanded = new Intent();
                            broadcastExpanded.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
                            broadcastExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            Audio48574_PlaylistManager.currentPlaylist = expandPlaylist;
                            broadcastExpanded.putExtra(EXTRA_PLAYLIST_ID, expandPlaylist.getId());
                            sendBroadcast(broadcastExpanded);
                        }
                        if (willSaveAfterExpanding) {
                            savePlaylist(expandPlaylist, saveToFileName);
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves the static playlist. A null playlist or file name ends in ERROR_SAVING
                // inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Not handled here, but instead in onStartCommand method
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, which lets a cancel take effect
        // while the worker is still busy with an earlier intent.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelRequested = true;

                // Stop loading or expanding in progress
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Stopping the service runs onDestroy, which cancels again anything still pending
                // or running, except a save.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
