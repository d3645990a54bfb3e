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
 * An IntentService that handles LOAD, EXPAND and SAVE one at a time on a single worker thread. Its
 * status is kept in shared preferences so that other components can query it through the static
 * helpers without binding to the service.
 */
public class Audio48611_PlaylistManager extends IntentService {
    /**
     * Static, so the playlist is shared with callers and outlives any one service instance. Access
     * is not synchronized.
     */
    private static Playlist currentPlaylist;
    /**
     * Written on the main thread in onStartCommand() and read on the worker thread in
     * onHandleIntent(), hence volatile. It is never reset to false, so once set, every later LOAD
     * and EXPAND on this instance reports cancellation.
     */
    private volatile boolean cancelled;
    private volatile PlaylistExpander playlistExpander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStore playlistStore;

    public Audio48611_PlaylistManager() {
        super("Audio48611_PlaylistManager");
    }


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }


    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

/*------------------------------------------------------------------------------------------------*
 * Load a playlist previously saved to a file.                                                    *
 *                                                                                                *
 * Params:                                                                                        *
 *   filename           The name of the file in which the playlist has been saved.                *
 *   maxAgeMillisecs    Maximum age in milliseconds. Zero or negative disables the age check.    *
 *                                                                                                *
 * Returns:                                                                                       *
 *   If the load was successful and the playlist is not stale, the playlist, else null.           *
 *                                                                                                *
 * If max age > 0, a playlist that is older than max age, or whose time stamp is in the future,   *
 * is stale.                                                                                      *
 *************************************************************************************************/

        Playlist loadedPlaylist = null;

        // Load up the playlist store.

        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // The time is taken before the load, so time spent reading the file does not count
                // towards the playlist's age.
                long now = System.currentTimeMillis();

                // Try to load the playlist from the specified file.

                playlistStore.load(this, filename);
                // If the store was cancelled, no status is set here. A failed load sets
                // ERROR_LOADING. Either way null is returned.
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {

                    // The load was neither cancelled nor failed.

                    long age = now - playlistStore.timestamp;

                    // Worked example with the default one-day limit: a file saved 25 hours ago has
                    // age 90,000,000 > 86,400,000 and is stale. A negative age, from a time stamp
                    // in the future, is also stale. If maxAgeMillisecs is zero or negative, any
                    // age is accepted.
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {

                        // The playlist is stale.

                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        loadedPlaylist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (playlistStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException ex) {

                // The file could not be found or opened.

                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ex) {
                // FileNotFoundException is a subclass of IOException and is caught above, so only
                // other I/O failures reach here.
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loadedPlaylist;
    }


    static PlaylistStatus readStatus(ContextWrapper context) {

/*--------------------------------------------------------------------------------------------*
 * Retrieve the playlist status that is written to shared preferences during the manager's    *
 * activities. If it is not available, then return UNKNOWN.                                   *
 *                                                                                            *
 * Param:                                                                                     *
 *   context         The app's context.                                                       *
 *                                                                                            *
 * Returns:                                                                                   *
 *   The playlist status.                                                                     *
 *--------------------------------------------------------------------------------------------*/

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // Must be the same preferences file and key as in setStatus(). The preferences are private
        // to the app.
        SharedPreferences sp = context.getSharedPreferences("net.mivorio.dev354080.app396480.Audio48611.PlaylistManager",
                Context.MODE_PRIVATE);
        // valueOf() throws IllegalArgumentException if the stored name does not match a
        // PlaylistStatus constant.
        if (sp != null && sp.contains("STATUS"))
            status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return status;
    }


    private void broadcastError(String fileName, String playlistId) {

/*-------------------------------------------------------------------------------------------*
 * During loading, expanding or saving a playlist, an error occurred. Broadcast this fact so *
 * the recipient can take appropriate action.                                                *
 *                                                                                           *
 * Params:                                                                                   *
 *   fileName       The playlist filename, or null.                                           *
 *   playlistId     The playlist identification string, or null.                              *
 *-------------------------------------------------------------------------------------------*/

        Intent intent = new Intent();
        intent.setAction("net.mivorio.dev354080.app396480.Audio48611.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is read at send time, so callers set the error status before calling this
        // method.
        intent.putExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null)
            intent.putExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.FILENAME", fileName);
        if (playlistId != null)
            intent.putExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
    }


    static void setCurrentPlaylist(Playlist playlist) {

/*-----------------------------------------------------------------------*
 * Replace the current playlist.                                         *
 *                                                                       *
 * Param:                                                                *
 *   playlist     The new playlist.                                      *
 *-----------------------------------------------------------------------*/

        currentPlaylist = playlist;
    }


    private void savePlaylist(Playlist playlist, String filename) {

/*------------------------------------------------------------------------------------------------*
 * Save the supplied playlist in a file.                                                          *
 *                                                                                                *
 * Params:                                                                                        *
 *   playlist      The playlist to be saved.                                                      *
 *   filename      The name for the file in which to save the playlist.                           *
 *************************************************************************************************/

        if (playlist != null && filename != null && !"".equals(filename)) {
            // While the status is SAVING, onDestroy() leaves the store running.
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore == null)
                return;
            try {
                playlistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                // Broadcast that this operation has succeeded.

                Intent intent = new Intent();
                intent.setAction("net.mivorio.dev354080.app396480.Audio48611.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);
                // Only a completed save returns here. A rejected argument or an IOException falls
                // through to the error path.
                return;
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // This is reached for a null playlist, a null or empty filename, or a failed write.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    

    /**
     * The field is updated before the preferences are written. commit() writes synchronously, so
     * readStatus() in another component sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus status) {

/*-------------------------------------------------------------------------*
 * Update the playlist status. It is also written to preferences so that   *
 * it can be read by readStatus().                                         *
 *                                                                         *
 * Param:                                                                  *
 *   status       New playlist status.                                     *
 *-------------------------------------------------------------------------*/

        this.status = status;

        SharedPreferences sp = getSharedPreferences("net.mivorio.dev354080.app396480.Audio48611.PlaylistManager",
                Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }


    static boolean isExpanding(ContextWrapper context) {

/*-------------------------------------------------------------------------------------*
 * Return true if the playlist manager status indicates that it is expanding a         *
 * playlist, else false. The status is read directly from shared preferences.          *
 *                                                                                     *
 * Param:                                                                              *
 *   context        Context.                                                           *
 *                                                                                     *
 * Returns:                                                                            *
 *   True if expanding, else false.                                                    *
 *-------------------------------------------------------------------------------------*/

        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }


    static boolean isLoadingOrExpanding(ContextWrapper context) {

/*-------------------------------------------------------------------------------------*
 * Return true if the playlist manager status indicates that it is loading or          *
 * expanding a playlist, else false.                                                   *
 *                                                                                     *
 * Param:                                                                              *
 *   context        Context.                                                           *
 *                                                                                     *
 * Returns:                                                                            *
 *   True if loading or expanding, else false.                                         *
 *-------------------------------------------------------------------------------------*/

        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }


    static boolean isSavingOrExpanding(ContextWrapper context) {

/*-------------------------------------------------------------------------------------*
 * Return true if the playlist manager status indicates that it is saving or           *
 * expanding a playlist, else false.                                                   *
 *                                                                                     *
 * Param:                                                                              *
 *   context        Context.                                                           *
 *                                                                                     *
 * Returns:                                                                            *
 *   True if saving or expanding, else false.                                          *
 *-------------------------------------------------------------------------------------*/

        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onDestroy() {

/*------------------------------------------------------------------------------------------------*
 * If necessary, cancel the store and expander task. (Saving can't be stopped.)                   *
 *------------------------------------------------------------------------------------------------*/

        if (status != PlaylistStatus.SAVING &&
                playlistStore != null &&
                (playlistStore.isPending() || playlistStore.isRunning())) {
            // The store's state is set directly rather than through a method call.
            playlistStore.state = TaskState.CANCELLED;
        }

        if (playlistExpander != null &&
                (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        // The superclass is called last, after the running tasks have been told to stop.
        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(Intent intent) {

/*-------------------------------------------------------------------------------------------*
 * Handle an incoming intent. The method is executed on the service's worker thread.         *
 *                                                                                           *
 * Param:                                                                                    *
 *   intent      Call intent.                                                                *
 *-------------------------------------------------------------------------------------------*/

        if (intent != null) {
            final String action = intent.getAction();

            if ("net.mivorio.dev354080.app396480.Audio48611.PlaylistManager.action.LOAD".equals(action)) {

                // A request to load the playlist.

                setStatus(PlaylistStatus.LOADING);
                // The default max age is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
                String filename = intent.getStringExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.FILENAME");
                long maxAgeMillisecs = intent.getLongExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        DateUtils.DAY_IN_MILLIS);

                // Try to load the playlist from the file identified by the filename
                // argument. If the age of the playlist is acceptable, use it.
                // See loadPlaylist() for details.

                Playlist playlist = null;

                // A missing or empty filename fails at once, without creating a store.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

                else {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Any of three signals counts as cancellation: the service flag, or a
                    // cancelled store or expander.
                    if (!cancelled &&
                            (playlistStore == null || !playlistStore.isCancelled()) &&
                            (playlistExpander == null || !playlistExpander.isCancelled())) {
                        if (playlist == null) {

                            // The playlist was not loaded from the file.
                            // Broadcast that the load was not carried out.

                            Intent bIntent = new Intent();
                            bIntent.setAction("net.mivorio.dev354080.app396480.Audio48611.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            bIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status carries the reason set by loadPlaylist(), such as STALE,
                            // NOT_FOUND or ERROR_LOADING.
                            bIntent.putExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.STATUS", status.name());
                            bIntent.putExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(bIntent);
                        }
                        else if (playlist != null) {

                            // Broadcast that this operation has succeeded.

                            Intent bIntent = new Intent();
                            bIntent.setAction("net.mivorio.dev354080.app396480.Audio48611.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            bIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // The shared playlist is replaced before the broadcast is sent, so a
                            // receiver that calls getCurrentPlaylist() sees the new playlist.
                            currentPlaylist = playlist;
                            bIntent.putExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(bIntent);
                        }
                    }
                    else {

                        // This operation has been cancelled.

                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            }

            else if ("net.mivorio.dev354080.app396480.Audio48611.PlaylistManager.action.EXPAND".equals(action)) {

                // A request to expand the current playlist.

                setStatus(PlaylistStatus.EXPANDING);

                // Get the resource information for the track files, descriptions and titles.

                Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                else {
                    String playlistId = currentPlaylist.getId();
                    // A missing extra gives 0, which is not a valid resource id, so callers must
                    // supply all four ids before getStringArray() is called below.
                    int filesResId = intent.getIntExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.FILENAME");

                    // After expanding the playlist, we only save it if a save was
                    // requested by the intent and the filename is not empty.

                    boolean saveNeeded = !"".equals(filename) &&
                            intent.getBooleanExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    Playlist playlist = null;

                    // The flag is checked only before expansion starts. Once build() is running,
                    // cancellation goes through the expander.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                        // Reported here, so the checks after the expansion are skipped.
                        return;
                    }
                    else if (currentPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The expander is stored in the field before build() runs, so
                            // onStartCommand() or onDestroy() can cancel it from another thread
                            // while the tracks are being built.
                            playlistExpander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
                            if (playlistExpander != null) {
                                String files[] = resources.getStringArray(filesResId);
                                String titles[] = resources.getStringArray(titlesResId);
                                String descriptions[] = resources.getStringArray(descriptionsResId);
                                String trackTypes[] = resources.getStringArray(trackTypesResId);
                                // The shuffle mode, repeat mode, track index and position are
                                // copied from the current playlist, so the expanded playlist keeps
                                // the playback state.
                                playlist = playlistExpander.withShuffleMode(currentPlaylist.getShuffleMode()).setRepeatMode(currentPlaylist.getRepeatMode()).
                                        withTrackIndex(currentPlaylist.getCurrentIndex()).withTrackPosition(currentPlaylist.getTrackPosition()).
                                        addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Cancellation is tested before the result, so a build that was cancelled is
                    // never published, even if it returned a playlist.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null) {

                        // Broadcast that this operation has succeeded.

                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {

                            Intent bIntent = new Intent();
                            bIntent.setAction("net.mivorio.dev354080.app396480.Audio48611.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            bIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // As with loading, the playlist is published before the broadcast so
                            // receivers can read it straight away.
                            Audio48611_PlaylistManager.currentPlaylist = playlist;
                            bIntent.putExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(bIntent);
                        }

                        // The save runs after the EXPANDED broadcast, so the status goes from
                        // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveNeeded)
                            savePlaylist(playlist, filename);
                    }
                    else {

                        // This operation has failed.

                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            }

            else if ("net.mivorio.dev354080.app396480.Audio48611.PlaylistManager.action.SAVE".equals(action)) {
                // If there is no current playlist or no filename, savePlaylist() reports
                // ERROR_SAVING and broadcasts the error.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(),intent.getStringExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.FILENAME"));
            }

            else if ("net.mivorio.dev354080.app396480.Audio48611.PlaylistManager.action.CANCEL".equals(action)) {

                // Nothing to do here; cancellation is handled in onStartCommand().
            }
        }
    }


    /**
     * This runs on the main thread before the intent is queued, so a CANCEL takes effect while an
     * earlier intent is still being handled on the worker thread. The intent is then passed to the
     * superclass like any other, and onHandleIntent() treats it as a no-op.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

/*--------------------------------------------------------------------------------------------------*
 * Process a cancel intent, which disposes of the current store or expander task, if there is one. *
 *                                                                                                  *
 * Parameters:                                                                                      *
 *   intent        The start intent.                                                                *
 *   flags         0 or a combination of START_FLAG_REDELIVERY and START_FLAG_RETRY.                *
 *   startID       Request id.                                                                      *
 *                                                                                                  *
 * Returns:                                                                                         *
 *   From the superclass. The start mode is not changed by this class.                              *
 *************************************************************************************************/

        if (intent != null && "net.mivorio.dev354080.app396480.Audio48611.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            // The flag is set before the store and expander are touched, so the worker thread
            // still sees the cancellation if it has not yet created either of them.
            cancelled = true;
            if (playlistStore != null)
                playlistStore.state = TaskState.CANCELLED;
            if (playlistExpander != null)
                playlistExpander.cancel();

            // Shut down this service.

            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
