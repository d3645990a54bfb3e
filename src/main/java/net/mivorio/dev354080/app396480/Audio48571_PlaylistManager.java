/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. onHandleIntent dispatches on the action: LOAD reads a
 * stored playlist and checks its age, EXPAND builds a new playlist from the static current
 * playlist plus string-array resources, and SAVE writes the current playlist to a file. Each step
 * goes through updateStatus, which caches the status and persists it to SharedPreferences so the
 * static queries can read it from any context. CANCEL is caught in onStartCommand on the calling
 * thread and flags running work through volatile fields the worker checks.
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
 * PlaylistManager
 */
public class Audio48571_PlaylistManager extends IntentService
{
	/**
	 * Read by broadcastError and by the PLAYLIST_NOT_LOADED broadcast, so updateStatus must run
	 * before either is sent. Volatile because onDestroy reads it on the main thread while the
	 * worker thread writes it.
	 */
	private volatile PlaylistStatus status;

	/**
	 * Kept in fields so onStartCommand and onDestroy, on the main thread, can flag the store or
	 * expander of the request in progress; each new load, save or expand replaces the old one.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Set by CANCEL and never cleared in this instance, so every later LOAD or EXPAND handled by
	 * the same instance reports a cancellation.
	 */
	private volatile boolean cancelled;

	/**
	 * Static, so all instances share it and it outlives a destroyed service while the process
	 * lives; only a successful LOAD or EXPAND replaces it here.
	 */
	private static Playlist currentPlaylist;


	//------------------------------
	// Constructor
	//------------------------------

	public Audio48571_PlaylistManager()
	{
		super("Audio48571_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}


	//-----------------------------
	// Accessors
	//-----------------------------

	/**
	 * Get current Playlist.
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}


	//-------------------------------
	// Helpers
	//-------------------------------

	/**
	 * Load Playlist.
	 */
	private Playlist loadPlaylist(String playlistFilename, long maxAge)
	{
		// Returns null unless the store loaded without failure or cancellation and is young
		// enough; the status written tells the caller which case applied.
		Playlist playlist = null;

		playlistStore = new PlaylistStore();
		if (playlistStore != null)
		{
			try
			{
				final long now = System.currentTimeMillis();

				playlistStore.load(this, playlistFilename);
				// If the store reports cancelled, no status is written here and the status stays
				// LOADING. A failed read is recorded as ERROR_LOADING. Either way null is returned.
				if (!playlistStore.isCancelled() && !playlistStore.isFailed())
				{
					// Got a store, check age
					long age = now - playlistStore.timestamp;
					// A maxAge of 0 or less turns the age check off; otherwise a timestamp in the
					// future (negative age) also counts as stale. Example: maxAge 86,400,000 (the
					// one-day default) and a file stamped 25 hours ago gives age 90,000,000, so
					// the status becomes STALE and null is returned.
					if (maxAge > 0 && (age < 0 || age > maxAge))
					{
						// Too old
						updateStatus(PlaylistStatus.STALE);
					}
					else
					{
						// Loaded a Fresh playlist
						playlist = playlistStore.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
					}
				}
				else if (playlistStore.isFailed())
				{
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				// Must stay above the IOException catch, since Java rejects a catch for a subclass
				// placed after one for its superclass.
				updateStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				// Playlist file unexpectedly did not load
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}


	/**
	 * Read last saved status.
	 */
	static PlaylistStatus readStatus(ContextWrapper c)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		// File name and key match updateStatus, so this reads the status the service last
		// committed.
		SharedPreferences prefs = c.getSharedPreferences("net.mivorio.dev354080.app396480.Audio48571.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS"))
		{
			String statusStr = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusStr);
		}

		return status;
	}


	/**
	 * Broadcast ERROR details.
	 */
	private void broadcastError(String playlistFilename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction("net.mivorio.dev354080.app396480.Audio48571.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the cached status field, so callers set the error status first; filename and
		// playlist id are added only when non-null.
		intent.putExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.STATUS", status.name());
		if (playlistFilename != null)
		{
			intent.putExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.FILENAME", playlistFilename);
		}
		if (playlistId != null)
		{
			intent.putExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}


	/**
	 * Set current Playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		Audio48571_PlaylistManager.currentPlaylist = playlist;
	}


	/**
	 * Save current Playlist.
	 */
	private void savePlaylist(Playlist playlist, String playlistFilename)
	{
		// A null playlist, or a null or empty filename, skips straight to ERROR_SAVING and an
		// error broadcast carrying whatever filename was given.
		if (playlist != null && playlistFilename != null && !"".equals(playlistFilename))
		{
			// While the status is SAVING, onDestroy leaves this store alone instead of marking it
			// cancelled.
			updateStatus(PlaylistStatus.SAVING);

			playlistStore = new PlaylistStore(playlist);
			if (playlistStore == null)
			{
				return;
			}
			try
			{
				// On success PLAYLIST_SAVED is broadcast and the method returns early, so the
				// error reporting at the end runs only for rejected input or an IOException.
				playlistStore.save(this, playlistFilename);

				updateStatus(PlaylistStatus.SAVED);

				Intent result = new Intent();
				result.setAction("net.mivorio.dev354080.app396480.Audio48571.PlaylistManager.broadcast.PLAYLIST_SAVED");
				result.addCategory(Intent.CATEGORY_DEFAULT);
				result.putExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.FILENAME", playlistFilename);
				sendBroadcast(result);

				// Return
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(playlistFilename, null);
	}


	/**
	 * Update and Save the Playlist Status.
	 */
	private void updateStatus(PlaylistStatus status)
	{
		// Cache
		this.status = status;

		// Store
		SharedPreferences prefs = getSharedPreferences("net.mivorio.dev354080.app396480.Audio48571.PlaylistManager", Context.MODE_PRIVATE);
		// commit writes synchronously, so the status is stored before the request moves on and
		// readStatus sees it at once.
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}


	//------------------------------
	// Queries
	//------------------------------

	/**
	 * Check if expanding the current Playlist.
	 */
	static boolean isExpanding(ContextWrapper c)
	{
		return readStatus(c) == PlaylistStatus.EXPANDING;
	}


	/**
	 * Check if reading or expanding the current Playlist.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper c)
	{
		PlaylistStatus status = readStatus(c);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}


	/**
	 * Check if saving or expanding the current Playlist.
	 */
	static boolean isSavingOrExpanding(ContextWrapper c)
	{
		PlaylistStatus status = readStatus(c);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}


	//-------------------------------
	// Lifecycle
	//-------------------------------

	/**
	 * Service created
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
	}


	/**
	 * Shutdown the Service.
	 */
	@Override
	public void onDestroy()
	{
		// Stop Managers and Loaders
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning()))
		{
			// Skipped while the status is SAVING, so shutdown does not flag a save in progress as
			// cancelled.
			playlistStore.state = TaskState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
		{
			playlistExpander.cancel();
		}

		super.onDestroy();
	}


	/**
	 * Handle queued Intents.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			// Only LOAD, EXPAND and SAVE do work here; a CANCEL intent still reaches this method
			// through super.onStartCommand but matches no branch.
			if ("net.mivorio.dev354080.app396480.Audio48571.PlaylistManager.action.LOAD".equals(action))
			{
				// Update status
				updateStatus(PlaylistStatus.LOADING);

				// Load Playlist
				final String playlistFilename = intent.getStringExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.FILENAME");
				// A missing extra defaults to one day; a value of 0 or less accepts a stored
				// playlist of any age.
				final long maxAge = intent.getLongExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

				Playlist currentPlaylist = null;
				if (playlistFilename != null && !"".equals(playlistFilename))
				{
					currentPlaylist = loadPlaylist(playlistFilename, maxAge);
				}
				else
				{
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFilename, null);
					return;
				}

				// Cancellation wins over a loaded result: the cancelled flag, a cancelled store,
				// or a cancelled expander left from an earlier EXPAND all give CANCELLED_LOADING,
				// and the current playlist is not replaced.
				if (cancelled || (playlistStore != null && playlistStore.isCancelled())
						|| (playlistExpander != null && playlistExpander.isCancelled()))
				{
					updateStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(playlistFilename, null);
				}
				else if (currentPlaylist != null)
				{
					if (currentPlaylist != null)
					{
						Intent result = new Intent();
						result.setAction("net.mivorio.dev354080.app396480.Audio48571.PlaylistManager.broadcast.PLAYLIST_LOADED");
						result.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaced before the broadcast is sent, so a receiver calling
						// getCurrentPlaylist sees the new playlist.
						setCurrentPlaylist(currentPlaylist);
						result.putExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.FILENAME", playlistFilename);
						sendBroadcast(result);
					}
				}
				else
				{
					Intent result = new Intent();
					result.setAction("net.mivorio.dev354080.app396480.Audio48571.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					result.addCategory(Intent.CATEGORY_DEFAULT);
					// Carries the status loadPlaylist wrote, such as STALE, NOT_FOUND or
					// ERROR_LOADING, so receivers can tell why nothing was loaded.
					result.putExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.STATUS", status.name());
					result.putExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.FILENAME", playlistFilename);
					sendBroadcast(result);
				}
			}
			else if ("net.mivorio.dev354080.app396480.Audio48571.PlaylistManager.action.EXPAND".equals(action))
			{
				// Update status
				updateStatus(PlaylistStatus.EXPANDING);

				// Get current Playlist
				Playlist currentPlaylist = getCurrentPlaylist();
				if (currentPlaylist != null)
				{
					Playlist expandedPlaylist = null;
					String playlistId = currentPlaylist.getId();

					// Get remote files resource ID
					final int filesResId = intent.getIntExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.FILES_RES_ID", 0);

					// Get titles resource ID
					final int titlesResId = intent.getIntExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.TITLES_RES_ID", 0);

					// Get descriptions resource ID
					final int descriptionsResId = intent.getIntExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);

					// Get track types resource ID
					final int trackTypesResId = intent.getIntExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					// Get Playlist filename
					String playlistFilename = intent.getStringExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.FILENAME");

					boolean savePlaylist = false;
					if (!"".equals(playlistFilename))
					{
						savePlaylist = intent.getBooleanExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}

					// The flag is checked once before building; a cancel that arrives during the
					// build is seen afterwards only through the expander's own cancelled state.
					if (cancelled)
					{
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
						// Reported here, so the checks after the expansion are skipped.
						return;
					}
					else if (currentPlaylist != null)
					{
						Resources res = getResources();
						if (res != null)
						{
							// Attempt to Expand the Playlist
							playlistExpander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
							if (playlistExpander != null)
							{
								// All four resource-ID extras are needed: a missing one leaves 0,
								// for which getStringArray throws Resources.NotFoundException.
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);

								// Expand with the current Playlist's data and the track resources
								expandedPlaylist = playlistExpander
										.setTitle(currentPlaylist.getTitle())
										.setDescription(currentPlaylist.getDescription())
										.setArtwork(currentPlaylist.getArtwork())
										.addTracks(currentPlaylist.getTracks())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}

					// Checked before the result, so an expander cancelled mid-build reports
					// CANCELLED_EXPANDING even if build returned a playlist, and the current
					// playlist is kept.
					if (playlistExpander != null && playlistExpander.isCancelled())
					{
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null)
					{
						updateStatus(PlaylistStatus.EXPANDED);

						if (expandedPlaylist != null)
						{
							Intent result = new Intent();
							result.setAction("net.mivorio.dev354080.app396480.Audio48571.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							result.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(expandedPlaylist);
							result.putExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(result);
						}

						// Save after expanding?
						if (savePlaylist)
						{
							// Runs after EXPANDED is broadcast and moves the status on to SAVING,
							// then SAVED or ERROR_SAVING; the local expanded playlist is passed,
							// not the static field.
							savePlaylist(expandedPlaylist, playlistFilename);
						}
					}
					else
					{
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("net.mivorio.dev354080.app396480.Audio48571.PlaylistManager.action.SAVE".equals(action))
			{
				// Update status
				updateStatus(PlaylistStatus.SAVING);

				// Get Playlist filename
				String playlistFilename = intent.getStringExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.FILENAME");

				// Use Playlist
				savePlaylist(getCurrentPlaylist(), playlistFilename);
			}
		}
	}


	/**
	 * Handle commands.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			// Runs on the calling thread before the intent is queued, so it can reach a request
			// already running on the worker thread.
			if ("net.mivorio.dev354080.app396480.Audio48571.PlaylistManager.action.CANCEL".equals(action))
			{
				cancelled = true;

				// Stop Managers and Loaders
				if (playlistStore != null)
				{
					playlistStore.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null)
				{
					playlistExpander.cancel();
				}

				// Asks the service to stop, which leads to onDestroy; the CANCEL intent is still
				// handed to super below and queued.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	
	
}
