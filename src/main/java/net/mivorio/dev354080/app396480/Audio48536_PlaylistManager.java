/*
 * Manages playlist jobs on an IntentService worker thread: loading a cached playlist with an age
 * limit, expanding the current playlist from string-array resources, and saving it to a file.
 * Results go out as broadcasts. Progress is stored as a PlaylistStatus in this class's own
 * preferences file so the static queries can read it. Action and broadcast names use this class's
 * own prefix, but the EXTRA keys are the same strings the other manager uses. The static
 * currentPlaylist is shared by the jobs: loads and expands set it, while expands and saves read
 * it.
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

public class Audio48536_PlaylistManager extends IntentService {
	
	// Action event values
	public static final String	PLAYLIST_ACTION		= "net.mivorio.dev354080.app396480.Audio48536.PlaylistManager.action";
	/**
	 * onHandleIntent compares each action exactly with these values; an unmatched action is
	 * dropped.
	 */
	public static final String	PLAYLIST_ACTION_LOAD	= PLAYLIST_ACTION + ".LOAD";
	public static final String	PLAYLIST_ACTION_EXPAND	= PLAYLIST_ACTION + ".EXPAND";
	public static final String	PLAYLIST_ACTION_SAVE = PLAYLIST_ACTION + ".SAVE";
	public static final String	PLAYLIST_ACTION_CANCEL = PLAYLIST_ACTION + ".CANCEL";

	// Broadcast events
	public static final String	PLAYLIST_BROADCAST = "net.mivorio.dev354080.app396480.Audio48536.PlaylistManager.broadcast";
	// This is used if there is no saved playlist or if the cached playlist is out-of-date.
	public static final String	PLAYLIST_BROADCAST_PLAYLIST_NOT_LOADED = PLAYLIST_BROADCAST + ".PLAYLIST_NOT_LOADED";
	/**
	 * Carries only EXTRA_FILENAME; the loaded playlist is reached through getCurrentPlaylist.
	 */
	public static final String	PLAYLIST_BROADCAST_PLAYLIST_LOADED = PLAYLIST_BROADCAST + ".PLAYLIST_LOADED";
	public static final String	PLAYLIST_BROADCAST_PLAYLIST_EXPANDED = PLAYLIST_BROADCAST + ".PLAYLIST_EXPANDED";
	public static final String	PLAYLIST_BROADCAST_PLAYLIST_SAVED = PLAYLIST_BROADCAST + ".PLAYLIST_SAVED";
	/**
	 * Error broadcasts always carry EXTRA_STATUS; the filename and playlist id are added only when
	 * they are non-null.
	 */
	public static final String	PLAYLIST_BROADCAST_ERROR = PLAYLIST_BROADCAST + ".ERROR";

	// Extras
	public static final String	EXTRA_FILENAME = "net.mivorio.dev354080.app396480.PlaylistManager.extra.FILENAME";
	/**
	 * When absent, LOAD defaults to one day (86,400,000 ms); zero or a negative value disables the
	 * age limit.
	 */
	public static final String	EXTRA_MAX_AGE_MILLISECS = "net.mivorio.dev354080.app396480.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String	EXTRA_SAVE_AFTER_EXPANDING = "net.mivorio.dev354080.app396480.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * This and the next three are int resource ids defaulting to 0. An EXPAND needs all four to
	 * name string-array resources.
	 */
	public static final String	EXTRA_FILES_RES_ID = "net.mivorio.dev354080.app396480.PlaylistManager.extra.FILES_RES_ID";
	public static final String	EXTRA_TITLES_RES_ID = "net.mivorio.dev354080.app396480.PlaylistManager.extra.TITLES_RES_ID";
	public static final String	EXTRA_DESCRIPTIONS_RES_ID = "net.mivorio.dev354080.app396480.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String	EXTRA_TRACK_TYPES_RES_ID = "net.mivorio.dev354080.app396480.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String	EXTRA_PLAYLIST_ID = "net.mivorio.dev354080.app396480.PlaylistManager.extra.PLAYLIST_ID";
	public static final String	EXTRA_STATUS = "net.mivorio.dev354080.app396480.PlaylistManager.extra.STATUS";
	
	// Data
	private static Playlist currentPlaylist;

	// Status
	private volatile boolean cancelled;
	/**
	 * Volatile, because onStartCommand sets them from the main thread while the worker thread uses
	 * them. store and expander keep the object from the last job, so a later CANCEL or onDestroy
	 * still reaches it.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	/**
	 * Read by the broadcasts as their status extra, so each setStatus call must come before the
	 * matching broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	
	/**
	 * Returns the process-wide playlist that loads and expands set; it is null before any of them.
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	
	/** 
	 * Loads playlist unless it's too old or there's a problem.
	 * 
	 * @param filename	The name of the cached playlist file.
	 * @param maxAgeMillis In milliseconds -- 0 or less indicates don't consider max age, take whatever is most recent.
	 * @return the loaded playlist or null if error that may have to be broadcast.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist loadedPlaylist = null;
		
		store = new PlaylistStore();
		if (store != null)
		{
			try
			{
				// Captured before the load, so ageMillis counts from the moment loading began.
				long now = System.currentTimeMillis();
				store.load(this, filename);
				// If the load was cancelled, the status is left as the caller set it. A failed load
				// is recorded as ERROR_LOADING. Either way null is returned.
				if (!store.isCancelled() && !store.isFailed())
				{
					long ageMillis = now - store.timestamp;
					// Example with maxAgeMillis 86,400,000: a timestamp 100,000,000 ms old exceeds
					// the limit and gives STALE. One 1,000 ms in the future makes the age -1,000,
					// also STALE. With maxAgeMillis 0, neither case applies.
					if ((maxAgeMillis > 0) && ((ageMillis < 0) || (ageMillis > maxAgeMillis)))
					{
						// The cached playlist is too old to be used.
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						// This is the only branch where a playlist is returned, with status FRESH.
						loadedPlaylist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (store.isFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				// This catch comes before the IOException catch because FileNotFoundException
				// extends it; a missing file gets NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return loadedPlaylist;
	}

	
	/**
	 * Reads the stored status through any ContextWrapper, so it does not need the service to be
	 * running; if nothing is stored, it returns UNKNOWN.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = contextWrapper.getSharedPreferences("net.mivorio.dev354080.app396480.Audio48536.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			// A missing key gives null and then UNKNOWN; a present name must exactly match a
			// PlaylistStatus constant for valueOf.
			String statusName = prefs.contains("STATUS") ? prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()) : null;
			if (statusName != null)
			{
				status = PlaylistStatus.valueOf(statusName);
			}
		}

		return status;
	}

	
	/**
	 * The status extra comes from the field, so the reported status is the one set just before
	 * this call.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PLAYLIST_BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcastIntent);
	}

	
	/**
	 * Sets the playlist that a following EXPAND or SAVE will operate on.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	
	/**
	 * Only a non-null playlist and a non-empty filename reach the store. Any rejection or
	 * IOException ends in ERROR_SAVING and an error broadcast that includes the filename, if there
	 * is one.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if ((playlist != null) && (filename != null) && (!"".equals(filename)))
		{
			setStatus(PlaylistStatus.SAVING);

			store = new PlaylistStore(playlist);
			if (store != null)
			{
				try
				{
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);

					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(PLAYLIST_BROADCAST_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcastIntent);

					// Leaving here is what separates the success path from the error handling
					// below.
					return;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// There was an error; broadcast it.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	
	/**
	 * commit writes synchronously, so by the time this returns, getStatus from another component
	 * sees the new value.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;

		SharedPreferences prefs = getSharedPreferences("net.mivorio.dev354080.app396480.Audio48536.PlaylistManager", Context.MODE_PRIVATE);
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

	
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	
	/**
	 * True for a stored LOADING or EXPANDING; everything else, UNKNOWN included, is false.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);
		return ((status == PlaylistStatus.LOADING) || status == PlaylistStatus.EXPANDING);
	}

	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	
	/**
	 * The name given to super is used for the IntentService worker thread.
	 */
	public Audio48536_PlaylistManager() {
		super("Audio48536_PlaylistManager");
	}

	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	
	@Override
	public void onDestroy() {
		// An active save is left to finish; only a pending or running load store is marked
		// cancelled.
		if ((status != PlaylistStatus.SAVING) && (store != null) && (store.isPending() || store.isRunning()))
		{
			store.state = TaskState.CANCELLED;
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		super.onDestroy();
	}

	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents arrive here one at a time on the worker thread, in the order they were queued.
		if (intent != null) {
			final String action = intent.getAction();
			if (PLAYLIST_ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				// An empty or missing filename fails at once with ERROR_LOADING, without touching
				// any stored file.
				if ((filename == null) || ("".equals(filename)))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					Playlist responsePlaylist = loadPlaylist(filename, maxAgeMillis);
					// Any of three signals counts as a cancelled load: the service flag, the
					// store's own state, or an expander from a previous EXPAND in this instance
					// that reports cancelled.
					if (cancelled || ((store != null) && store.isCancelled()) || ((expander != null) && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else
					{
						if (responsePlaylist != null)
						{
							if (responsePlaylist != null)
							{
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(PLAYLIST_BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The shared playlist is updated before sendBroadcast, so it is
								// ready when receivers respond.
								currentPlaylist = responsePlaylist;
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(broadcastIntent);
							}
						}
						else
						{
							// Sent when no playlist came back and nothing was cancelled; the
							// status extra explains the reason, for example STALE.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(PLAYLIST_BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					}
				}
			}
			else if (PLAYLIST_ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				String filename = null;
				Playlist responsePlaylist = null;
				// A local copy pins the playlist being expanded, even if the shared field changes
				// during the job.
				Playlist requestPlaylist = currentPlaylist;
				String requestPlaylistId = null;

				if (requestPlaylist != null)
				{
					requestPlaylistId = requestPlaylist.getId();
					
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename counts as non-empty here. With the flag set, savePlaylist
					// receives null and reports ERROR_SAVING.
					boolean saveAfterExpanding = ((!"".equals(filename))
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
	
					// The service flag is read once before the work starts; later cancellations
					// show up through the expander's own state.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, requestPlaylist.getId());
						// Reported here, so the checks after the expansion are skipped.
						return;
					}
					else if (requestPlaylist != null)
					{
						Resources resources = getResources();
						
						if (resources != null)
						{
							// Metadata comes from the request playlist, and tracks from the four
							// resource arrays passed in files, titles, descriptions, track-types
							// order.
							expander = new PlaylistExpander(requestPlaylist.getId(), requestPlaylist.getTitle());
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
	
								responsePlaylist = expander.setDescription(requestPlaylist.getDescription())
										.setArtist(requestPlaylist.getArtist())
										.setAlbum(requestPlaylist.getAlbum())
										.setArtwork(requestPlaylist.getArtwork())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
	
					// When the expander reports cancelled, any playlist that build returned is
					// dropped in favour of CANCELLED_EXPANDING.
					if ((expander != null) && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, requestPlaylistId);
					}
					else
					{
						if (responsePlaylist != null)
						{
							setStatus(PlaylistStatus.EXPANDED);
		
							if (responsePlaylist != null)
							{
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(PLAYLIST_BROADCAST_PLAYLIST_EXPANDED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Setting the shared playlist first lets EXPANDED receivers, and
								// the save that follows, use the expanded version.
								currentPlaylist = responsePlaylist;
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, responsePlaylist.getId());
								sendBroadcast(broadcastIntent);
							}
		
							// The save follows the EXPANDED broadcast, so listeners get two
							// separate broadcasts: EXPANDED, then SAVED or an error.
							if (saveAfterExpanding)
							{
								savePlaylist(responsePlaylist, filename);
							}
						}
						else
						{
							// No expanded playlist was produced.
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, requestPlaylistId);
						}
					}
				}
				else
				{
					// There is no current playlist to expand.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (PLAYLIST_ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Uses the shared playlist as it is at this moment; if none is set, the save
				// reports ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
			else
			{
				// Nothing is done here; by the time a CANCEL is dequeued, onStartCommand has
				// already acted on it.
				if (PLAYLIST_ACTION_CANCEL.equals(action))
				{
					// Cancellation is handled in onStartCommand.
				}
			}
		}
	}


	/**
	 * Each start request passes through here on the main thread before it is queued, which lets a
	 * CANCEL interrupt the job that is currently running.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if ((intent != null) && PLAYLIST_ACTION_CANCEL.equals(intent.getAction()))
		{
			// Once set, this flag stays true for this instance, so any later LOAD or EXPAND it
			// handles ends as cancelled.
			cancelled = true;
			if (store != null)
			{
				store.state = TaskState.CANCELLED;
			}
			if (expander != null)
			{
				expander.cancel();
			}
			// stopSelf asks the system to shut the service down, which leads to onDestroy.
			stopSelf();
		}

		// The superclass still queues the CANCEL intent for onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
}
