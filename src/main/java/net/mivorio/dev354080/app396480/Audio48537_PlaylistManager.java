/*
 * Runs playlist jobs in a background IntentService: it loads a stored playlist file, expands the
 * in-memory playlist with tracks from string-array resources, and saves it back to a file.
 * Requests arrive as intents and are handled one at a time in onHandleIntent, and each outcome is
 * sent out as a broadcast with the file name or playlist id. Every step goes through setStatus,
 * which keeps the latest PlaylistStatus in a field and in private SharedPreferences, so readStatus
 * and the is* helpers can query it from any ContextWrapper. The current playlist lives in a static
 * field that LOAD and EXPAND replace and that EXPAND and SAVE start from. A CANCEL intent is
 * caught early in onStartCommand, flags the running PlaylistStore or PlaylistExpander and stops
 * the service.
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

public class Audio48537_PlaylistManager extends IntentService {
	/**
	 * Name of the private SharedPreferences file whose "STATUS" key mirrors the status field;
	 * setStatus writes that key and readStatus reads it.
	 */
	private static final String PREF_PLAYLIST_MANAGER = "net.mivorio.dev354080.app396480"
												  + ".Audio48537.PlaylistManager";

	// Load playlist... 
	// intent.putExtra(EXTRA_FILENAME, value); optional: 
	// intent.putExtra(EXTRA_MAX_AGE_MILLISECS, value);
	private static final String ACTION_LOAD
		= "net.mivorio.dev354080.app396480" + ".Audio48537.PlaylistManager.action.LOAD";
	// Expand the current playlist from string-array resources...
	// intent.putExtra(EXTRA_FILES_RES_ID, value) and the other *_RES_ID extras; optional:
	// intent.putExtra(EXTRA_FILENAME, value) with EXTRA_SAVE_AFTER_EXPANDING.
	private static final String ACTION_EXPAND
	    = "net.mivorio.dev354080.app396480" + ".Audio48537.PlaylistManager.action.EXPAND";
	// Save playlist file...
	// intent.putExtra(EXTRA_FILENAME, value);
	private static final String ACTION_SAVE
	    = "net.mivorio.dev354080.app396480" + ".Audio48537.PlaylistManager.action.SAVE";
	// Cancel running work and stop the service...
	private static final String ACTION_CANCEL
	    = "net.mivorio.dev354080.app396480" + ".Audio48537.PlaylistManager.action.CANCEL";

	// Broadcasts sent by this service
	private static final String ACTION_LOADED = "net.mivorio.dev354080.app396480"
	        + ".Audio48537.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/**
	 * Sent when a load ends with no playlist and no cancellation; its EXTRA_STATUS carries the
	 * status that loadPlaylist recorded, such as NOT_FOUND, STALE or ERROR_LOADING.
	 */
	private static final String ACTION_NOT_LOADED = "net.mivorio.dev354080.app396480"
	        + ".Audio48537.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_EXPANDED = "net.mivorio.dev354080.app396480"
	        + ".Audio48537.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_SAVED = "net.mivorio.dev354080.app396480"
	        + ".Audio48537.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * Sent by broadcastError for rejected input, failures and cancellations; EXTRA_FILENAME and
	 * EXTRA_PLAYLIST_ID are added only when non-null.
	 */
	private static final String ACTION_ERROR = "net.mivorio.dev354080.app396480"
	        + ".Audio48537.PlaylistManager.broadcast.ERROR";
	/**
	 * The *_RES_ID keys carry string-array resource ids for the EXPAND branch, which reads each
	 * one with a default of 0.
	 */
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "net.mivorio.dev354080.app396480"
													  + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_FILENAME			  = "net.mivorio.dev354080.app396480"
													  + ".PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID 		  = "net.mivorio.dev354080.app396480"
													  + ".PlaylistManager.extra.FILES_RES_ID";
	/**
	 * Longest allowed age of the stored playlist, measured from the store's timestamp; it defaults
	 * to one day when absent, and zero or a negative value turns the age check off.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS   = "net.mivorio.dev354080.app396480"
													  + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID   	  = "net.mivorio.dev354080.app396480" 
													  + ".PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Honoured only when EXTRA_FILENAME is not the empty string; the save step still rejects a
	 * null name.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING= "net.mivorio.dev354080.app396480"
													  + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS	  		  = "net.mivorio.dev354080.app396480"
													  + ".PlaylistManager.extra.STATUS";
	private static final String EXTRA_TITLES_RES_ID       = "net.mivorio.dev354080.app396480"
													  + ".PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID  = "net.mivorio.dev354080.app396480"
													  + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Static, so it is shared by the whole process and outlives any one service instance; it is
	 * null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Written on the main thread by onStartCommand and read on the worker thread in
	 * onHandleIntent, hence volatile.
	 */
	private volatile boolean cancelled;
	/**
	 * These hold the task most recently created by the EXPAND branch and by loadPlaylist or
	 * savePlaylist; they are fields so that onStartCommand and onDestroy, on the main thread, can
	 * cancel them.
	 */
	private volatile PlaylistExpander expander;
	private volatile PlaylistStore storage;
	/**
	 * Last value given to setStatus; every broadcast that carries EXTRA_STATUS copies its name at
	 * send time.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * The name given to IntentService labels its worker thread.
	 */
	public Audio48537_PlaylistManager() {
		super("Audio48537_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Reads fileName through a new PlaylistStore and returns its playlist only when the load was
	 * neither cancelled nor failed and the timestamp passes the age check; otherwise it returns
	 * null and leaves the reason in status. The store is put in the field before loading so that a
	 * CANCEL can reach it during the load.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
		Playlist playlist = null;

		storage = new PlaylistStore();
		if (null != storage) {
			try {
				// The time is taken before loading, so the time spent reading does not count
				// toward the age.
				long currentMillisecs = System.currentTimeMillis();

				storage.load(this, fileName);
				// If the store reports cancellation, the status stays as the caller set it
				// (LOADING). A failure is recorded as ERROR_LOADING. Either way null is returned.
				if ( (!storage.isCancelled()) && (!storage.isFailed())) {
					// Example: with maxAgeMillisecs 86,400,000 (one day) and a timestamp written
					// 90,000,000 ms ago, delta exceeds the limit and the result is STALE with no
					// playlist. A negative delta (a timestamp in the future) is also STALE.
					long deltaMillis = currentMillisecs - storage.timestamp;

					if (maxAgeMillisecs > 0 &&
						(deltaMillis < 0 || deltaMillis > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (storage.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is caught before its superclass IOException, so a missing
				// file is reported as NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Returns UNKNOWN when the key was never written; otherwise it maps the stored enum name back
	 * with valueOf.
	 */
	static PlaylistStatus readStatus(ContextWrapper caller) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = caller.getSharedPreferences(PREF_PLAYLIST_MANAGER,
													  		  Context.MODE_PRIVATE);

		if (null != prefs && prefs.contains("STATUS")) {
			String		  statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());

			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}

	/**
	 * Reports the status field as it stands at call time, so each caller sets the failing status
	 * before calling this.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (null != fileName) {
			intent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (null != playlistId) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist, or a null or empty name, fails at once with ERROR_SAVING. Otherwise a new
	 * store wraps the playlist, becomes the storage field and writes it, ending in SAVED plus
	 * ACTION_SAVED, or in ERROR_SAVING plus an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if ( (null == playlist) ||
			(null == fileName || fileName.equals("")) ) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		} else {
			// onDestroy checks for SAVING and then does not flag the store as cancelled.
			setStatus(PlaylistStatus.SAVING);

			storage = new PlaylistStore(playlist);
			if (null != storage) {
				try {
					storage.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction(ACTION_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_FILENAME, fileName);
					sendBroadcast(intent);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(fileName, null);
				}
			}
		}
	}

	/**
	 * commit writes synchronously, so a readStatus call that starts after this returns sees the
	 * new name.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences prefs = getSharedPreferences(PREF_PLAYLIST_MANAGER,
													   Context.MODE_PRIVATE);

		if (null != prefs) {
			SharedPreferences.Editor edit = prefs.edit();

			if (null != edit) {
				edit.putString("STATUS", status.name());
				edit.commit();
			}
		}
		return;
	}

	/**
	 * These helpers read the persisted status rather than an instance field, so they work from any
	 * context even when no service instance is running.
	 */
	static boolean isExpanding(ContextWrapper caller) {
		return readStatus(caller) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper caller) {
		PlaylistStatus isStatus = readStatus(caller);

		return isStatus == PlaylistStatus.LOADING ||
			   isStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper caller) {
		PlaylistStatus isStatus = readStatus(caller);

		return isStatus == PlaylistStatus.SAVING ||
			   isStatus == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * On stop, a pending or running expander is cancelled, and so is a pending or running store
	 * unless status is SAVING.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (null != storage) {
				if (storage.isPending() || storage.isRunning()) {
					storage.state = TaskState.CANCELLED;
				}
			}
		}
		if (null != expander) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * Runs on the IntentService worker thread one intent at a time, so LOAD, EXPAND and SAVE never
	 * overlap. Each branch first sets its in-progress status so that the is* helpers see it before
	 * the work begins.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				String fileName
					 = intent.getStringExtra(EXTRA_FILENAME);
				long   maxAgeMillisecs 
					 = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

				if (null != fileName && !fileName.equals("")) {
					Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);

					// Cancellation is checked after loading and overrides a loaded playlist. An
					// expander left cancelled by an earlier EXPAND also makes this load report
					// CANCELLED_LOADING.
					if (cancelled ||
						null != storage && storage.isCancelled() ||
					   	null != expander && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if (null != playlist) {
						if (null != playlist) {
							Intent notifyIntent = new Intent();
							notifyIntent.setAction(ACTION_LOADED);
							notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is replaced only on this path and before the
							// broadcast, so receivers calling getCurrentPlaylist see the new
							// playlist; stale, missing or cancelled loads keep the previous one.
							currentPlaylist = playlist;
							notifyIntent.putExtra(EXTRA_FILENAME, fileName);
							sendBroadcast(notifyIntent);
						}
					} else {
						// Also reached when the status is FRESH but the store handed back no
						// playlist.
						Intent notifyIntent = new Intent();
						notifyIntent.setAction(ACTION_NOT_LOADED);
						notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notifyIntent.putExtra(EXTRA_STATUS, status.name());
						notifyIntent.putExtra(EXTRA_FILENAME, fileName);
				 		sendBroadcast(notifyIntent);
					}
				} else {
					// A null or empty file name is rejected before any store is created.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// The source is whatever currentPlaylist holds when this intent is handled; if it
				// is null, the branch ends with ERROR_EXPANDING and a broadcast without ids.
				setStatus(PlaylistStatus.EXPANDING);

				Playlist  source = currentPlaylist;
				Playlist  playlist = null;
				String    playlistId;
				int  	  filesResId, titlesResId, subtitlesResId, trackTypesResId;
				Resources res;
				boolean   saveResults = false;
				String    fileName;

				if (null != source) {
					playlistId = source.getId();
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId= intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					subtitlesResId
							   = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId
							   = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					fileName   = intent.getStringExtra(EXTRA_FILENAME);
					// "".equals(null) is false, so a null file name can still request a save,
					// which savePlaylist then rejects with ERROR_SAVING.
					saveResults = !"".equals(fileName) ? intent.getBooleanExtra(
								  EXTRA_SAVE_AFTER_EXPANDING, false)
								: false;
					if (cancelled) {
						playlist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.getId());
						// Reported here, so the checks after the expansion are skipped.
						return;
					} else {
						playlist = null;
						if (null != source &&
							null != (res = getResources())) {
							// The new expander keeps the source's id and name, and it is stored in
							// the field before building so that a CANCEL during the build can
							// reach it.
							expander = new PlaylistExpander(source.getId(), source.getName());
							if (expander != null) {
								// All four ids are needed: 0 is never a valid resource id, so an
								// omitted extra makes getStringArray throw
								// Resources.NotFoundException.
								String[] files     = res.getStringArray(filesResId),
										 titles    = res.getStringArray(titlesResId),
										 subtitles = res.getStringArray(subtitlesResId),
										 trackTypes= res.getStringArray(trackTypesResId);
	
								// The result starts with the source's tracks and extras, then adds
								// tracks built from the four resource arrays.
								playlist = expander
									.addTracks(source.getTracks())
									.withExtras(source.getExtras())
									.addTracks(files, titles, subtitles, trackTypes)
									.build();
							}
						}
					}
					// A cancelled expander overrides a built playlist, so a late CANCEL discards
					// the result and leaves currentPlaylist unchanged.
					if (null != expander && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (null != playlist) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent notifyIntent = new Intent();

							notifyIntent.setAction(ACTION_EXPANDED);
							notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before sending, so receivers of ACTION_EXPANDED read the
							// expanded playlist.
							currentPlaylist = playlist;
							notifyIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(notifyIntent);
						}
						// The optional save runs after ACTION_EXPANDED in the same worker call, so
						// its SAVED or ERROR_SAVING status replaces EXPANDED.
						if (saveResults) {
							savePlaylist(playlist, fileName);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is visible even when savePlaylist then finds a null playlist or file name
				// and moves straight to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				savePlaylist(currentPlaylist, intent.getStringExtra(Audio48537_PlaylistManager.EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

    /**
     * Runs on the main thread for each start request before the intent is queued, so CANCEL takes
     * effect while a long job holds the worker. The CANCEL intent is still passed to super and
     * later reaches onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (null != storage) {
					// The store is flagged by setting its state field directly; the expander is
					// flagged through its cancel method.
					storage.state = TaskState.CANCELLED;
				}
				if (null != expander) {
					expander.cancel();
				}
				// Stopping the service also runs onDestroy and its cancellation checks.
				stopSelf();
			}
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
