/*
 * Runs as an Android service that holds an in-memory map of downloaded audio files and drives
 * three helper services through intents and broadcasts. Callers ask it to download, delete, save
 * or load. It updates the map and starts FileDownloader, AudioCacheSaver or AudioCacheLoader,
 * whose result broadcasts reach the nested receivers registered in onCreate. Those receivers turn
 * the results into map updates and into this service's own broadcasts. The saving, loading and
 * pending file fields are shared with the receivers, so switching files saves the current map
 * first and loads the next one when the save reports back. After onDestroy the map is null and
 * accessors return empty defaults.
 */
package net.mivorio.dev354080.app396480;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements AudioCacheStore by forwarding most store calls to the map in cache, so bound clients
 * and the receivers work on one shared map.
 */
public class AudioCacheService extends Service implements AudioCacheStore
{
	private final Handler handler = new Handler();
	/**
	 * Set only through setListener. The map itself keeps the ServiceCacheListener given in
	 * onCreate, so this field is not passed on to it.
	 */
	CacheListener cacheListener;
	/**
	 * True while a save or load started by this service has not yet been answered by its receiver.
	 * Cleared on every outcome, and also in onCreate and onDestroy.
	 */
	boolean saving, loading;
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	/**
	 * loadedFile names the file whose contents are in cache and is empty until a load succeeds.
	 * loadingFile and savingFile name the request in flight and are empty when idle; they start
	 * null and are set to empty in onCreate. pendingFile is a file to load once the current save
	 * ends.
	 */
	String loadedFile = "", loadingFile, pendingFile = "", savingFile;

	/**
	 * Starts as an empty map, is replaced by the map from a successful load, and is null after
	 * onDestroy, which is why each delegating method checks it.
	 */
	AudioCacheStore cache = new AudioCacheMap();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String action = intent.getAction();
		if (action.equals(ACTION_START))
		{

		} else if (action.equals(ACTION_SAVE_CACHE))
		{
			String saveFile = intent.getStringExtra(EXTRA_FILENAME);

			// A missing or empty filename extra falls back to CACHE_FILENAME, so a bare SAVE_CACHE
			// intent saves to the default file.
			saveCache((saveFile != null && saveFile.length() != 0) ? saveFile : CACHE_FILENAME);

		} else if (action.equals(ACTION_LOAD_CACHE))
		{
			String loadFile = intent.getStringExtra(EXTRA_FILENAME);

			// Same fallback as for saving. A direct load replaces the map when it succeeds without
			// saving the current one first, unlike requestLoad.
			loadCache((loadFile != null && loadFile.length() != 0) ? loadFile : CACHE_FILENAME);

		} else if (action.equals(ACTION_SET_ITEM))
		{

		} else if (action.equals(ACTION_DOWNLOAD))
		{
			String fileUri = intent.getStringExtra(EXTRA_FROM_URI);
			// Both flags default to false when absent, so a plain DOWNLOAD reuses an existing
			// cached file and does not autoplay.
			boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
			boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);

			download(fileUri, overwrite, autoplay);
		}
		else if (action.equals(ACTION_DELETE))
		{
			String fileUri = intent.getStringExtra(EXTRA_FROM_URI);
			deleteItem(fileUri);
		}

		// With START_NOT_STICKY the system does not restart the service to redeliver this command
		// if the process is killed.
		return START_NOT_STICKY;
	}

	private void saveCache(String saveFile)
	{
		// Skips empty names, a destroyed service, and a second save of the file already being
		// saved. A different file while a save runs is still started, and savingFile then tracks
		// only the newest one.
		if (saveFile == null || saveFile.length() <= 0 || cache == null || saveFile.equals(savingFile) ) return;

		Intent saveIntent = new Intent(this, AudioCacheSaver.class);
		// The map goes to the saver as a parcelable extra; the cast requires cache to be an
		// AudioCacheMap.
		saveIntent.putExtra(EXTRA_AUDIO_CACHE, (AudioCacheMap)cache);
		saveIntent.putExtra(EXTRA_FILENAME, saveFile);

		saving = true;
		savingFile = saveFile;

		// Completion comes back as an AudioCacheSaver broadcast, handled by
		// AudioCacheSaverReceiver, which clears saving and savingFile.
		startService(saveIntent);
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		// Returning true makes the system call onRebind instead of onBind when clients bind again
		// after all of them have unbound.
		return true;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return new ServiceBinder(this);
	}

	@Override
	public void onCreate()
	{
		if (cache == null || cache == AudioCacheMap.EMPTY)
			cache = new AudioCacheMap();
		// The ServiceCacheListener is attached only here. A map received later from the loader
		// gets a LoadedCacheListener instead.
		cache.setListener(new ServiceCacheListener(this));

		if (downloaderReceiver == null)
		{
			// Listens for the four FileDownloader outcomes, which the receiver relays into map
			// status changes and AudioCache broadcasts.
			IntentFilter downloaderFilter = new IntentFilter("net.mivorio.dev354080.app396480.FileDownloader.broadcast.DOWNLOADED");
			downloaderFilter.addAction("net.mivorio.dev354080.app396480.FileDownloader.broadcast.DOWNLOADING");
			downloaderFilter.addAction("net.mivorio.dev354080.app396480.FileDownloader.broadcast.CANCELLED");
			downloaderFilter.addAction("net.mivorio.dev354080.app396480.FileDownloader.broadcast.ERROR");
			downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver(this);
			if (downloaderReceiver != null)
				registerAppReceiver(downloaderReceiver, downloaderFilter);
		}
		if (saverReceiver == null)
		{
			IntentFilter saverFilter = new IntentFilter("net.mivorio.dev354080.app396480.AudioCacheSaver.broadcast.SAVED");
			saverFilter.addAction("net.mivorio.dev354080.app396480.AudioCacheSaver.broadcast.CANCELLED");
			saverFilter.addAction("net.mivorio.dev354080.app396480.AudioCacheSaver.broadcast.ERROR");
			saverFilter.addCategory(Intent.CATEGORY_DEFAULT);

			saverReceiver = new AudioCacheSaverReceiver(this);
			if (saverReceiver != null)
			{
				registerAppReceiver(saverReceiver, saverFilter);
				// Starting with no save in flight means the first saveCache of any file is
				// accepted.
				saving = false;
				savingFile = "";
			}
		}

		if (loaderReceiver == null)
		{
			IntentFilter loaderFilter = new IntentFilter("net.mivorio.dev354080.app396480.AudioCacheLoader.broadcast.LOADED");
			loaderFilter.addAction("net.mivorio.dev354080.app396480.AudioCacheLoader.broadcast.CANCELLED");
			loaderFilter.addAction("net.mivorio.dev354080.app396480.AudioCacheLoader.broadcast.ERROR");
			loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);

			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null)
			{
				registerAppReceiver(loaderReceiver, loaderFilter);
				loading = false;
				loadingFile = "";
			}
		}
	}

	/**
	 * On API 33 and later the flag form is used. RECEIVER_NOT_EXPORTED keeps broadcasts from other
	 * apps from reaching these receivers.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy()
	{
		// After these three steps, no downloader, saver or loader broadcast reaches this instance.
		if (downloaderReceiver != null)
		{
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null)
		{
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFile = "";
		}
		if (loaderReceiver != null)
		{
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}

		// Saves the current map under the file it was loaded from. This does nothing when nothing
		// was loaded, since loadedFile is then empty. savingFile was just reset, so this save is
		// never skipped as a duplicate. The saver receiver is already unregistered, so this
		// instance does not handle the save's result.
		saveCache(loadedFile);

		if (cache != null)
			cache.setListener(null);

		// From here on, every delegating accessor returns its empty default, and download, delete,
		// save and load return early.
		cache = null;
	}

	final void loadCache(String loadFile)
	{
		// Uses the same guards as saveCache: one load in flight per file name, and none after
		// onDestroy.
		if (loadFile == null || loadFile.length() <= 0 ||  cache == null || loadFile.equals(loadingFile) ) return;

		Intent loadIntent = new Intent(this, AudioCacheLoader.class);
		loadIntent.putExtra(EXTRA_FILENAME, loadFile);

		loading = true;
		loadingFile = loadFile;

		// The result arrives at AudioCacheLoaderReceiver, which swaps in the loaded map only if
		// the file still matches loadingFile.
		startService(loadIntent);
		// Clears pendingFile when it is the file being loaded now, so the saver receiver does not
		// start it a second time.
		if (loadFile.equals(pendingFile)) pendingFile = "";
	}

	@Override
	public final String getCacheDirPath()
	{
		return (cache != null) ? cache.getCacheDirPath() : "";
	}

	@Override
	public final CacheItem getItem(String file)
	{
		return (cache != null) ? cache.getItem(file) : CacheItem.empty();
	}

	/**
	 * Switches the service to another cache file. With nothing loaded it loads at once. Asking for
	 * the file already loaded clears any pending switch. Example: with loadedFile a.dat,
	 * requestLoad("b.dat") sets pendingFile to b.dat and saves a.dat. The SAVED, CANCELLED or
	 * ERROR broadcast for a.dat then calls loadCache("b.dat").
	 */
	public final void requestLoad(String newFile)
	{
		if (newFile == null || newFile.length() <= 0) return;

		if (loadedFile == null || loadedFile.length() == 0)
		{
			loadCache(newFile);
			return;
		}
		if (!newFile.equals(loadedFile))
		{
			// save the current cache first; the pending file is loaded once saving ends
			pendingFile = newFile;
			// If a save of loadedFile is already running, saveCache returns early, and pendingFile
			// is still loaded when that save reports back.
			saveCache(loadedFile);
		}
		else
			pendingFile = "";
	}

	@Override
	public final void setPath(String fileUri, String path)
	{
		if (cache != null)
			cache.setPath(fileUri, path);
	}
	@Override
	public final void setProgress(String fileUri, int progress)
	{
		if (cache != null)
			cache.setProgress(fileUri, progress);
	}
	@Override
	public final void setItem(String fileUri, int progress, CacheState state)
	{
		if (cache != null)
			cache.setItem(fileUri, progress, state);
	}
	@Override
	public final void setStatus(String fileUri, CacheState state)
	{
		if (cache != null)
			cache.setStatus(fileUri, state);
	}
	@Override
	public final void setPlayable(String fileUri, boolean playable)
	{
		if (cache != null)
			cache.setPlayable(fileUri, playable);
	}

	@Override
	public final void setListener(CacheListener cacheListener)
	{
		this.cacheListener = cacheListener;
	}

	@Override
	public final CacheState getStatus(String fileUri)
	{
		return (cache != null) ? cache.getStatus(fileUri) : CacheState.NONE;
	}

	@Override
	public final boolean contains(String fileUri)
	{
		return (cache != null) ? cache.contains(fileUri) : false;
	}

	@Override
	public final boolean isCached(String fileUri)
	{
		return (cache != null) ? cache.isCached(fileUri) : false;
	}

	@Override
	public final String getPath(String fileUri)
	{
		return (cache != null) ? cache.getPath(fileUri) : "";
	}

	@Override
	public final String getDisplayName(String fileUri)
	{
		return (cache != null) ? cache.getDisplayName(fileUri) : "";
	}

	@Override
	public final String generatePath(String fileUri)
	{
		return (cache != null) ? cache.generatePath(fileUri) : "";
	}

	/**
	 * Returns true once the file is known to be cached or a download has been started, not when
	 * the download finishes. Returns false for a destroyed service, an empty URI or unavailable
	 * storage.
	 */
	public final boolean download(String fileUri, boolean overwrite, boolean autoplay)
	{
		if (cache == null || fileUri == null || fileUri.length() <= 0) return false;

		// A cached entry is reused only while its file still exists. An entry whose file is gone
		// falls through to a fresh download.
		if ((!overwrite) && cache.isCached(fileUri))
		{
			String toPath = cache.getPath(fileUri);
			if (new File(toPath).exists())
			{
				// Marked READY and announced with ALREADY_IN_CACHE instead of DOWNLOADED, with the
				// autoplay flag passed along as the download path also does.
				cache.setStatus(fileUri, CacheState.READY);
				//Notify
				Intent msgIntent = new Intent();
				msgIntent.setAction(AudioCacheService.ACTION_ALREADY_IN_CACHE);
				msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
				msgIntent.putExtra(AudioCacheService.EXTRA_FROM_URI, fileUri);
				msgIntent.putExtra(AudioCacheService.EXTRA_TO_PATH, toPath);
				msgIntent.putExtra(AudioCacheService.EXTRA_AUTOPLAY, autoplay);

				sendBroadcast(msgIntent);

				return true;
			}
		}
		if (!CacheSettings.isStorageAvailable()) return false;

		// The entry stays QUEUED until FileDownloader reports DOWNLOADING. mkdirs creates the
		// cache directory and any parents, and does nothing if it already exists.
		cache.setStatus(fileUri, CacheState.QUEUED);
		new File(cache.getCacheDirPath()).mkdirs();
		String toPath = cache.generatePath(fileUri);
		cache.setPath(fileUri, toPath);
		Intent downloadIntent = new Intent(this, FileDownloader.class);
		downloadIntent.putExtra(EXTRA_FROM_URI, fileUri);
		downloadIntent.putExtra(EXTRA_TO_PATH, cache.getPath(fileUri));
		downloadIntent.putExtra("net.mivorio.dev354080.app396480.extra.ACCEPT_HEADER", "audio/*");
		downloadIntent.putExtra(EXTRA_AUTOPLAY, autoplay);
		// Overwrite is always false toward the downloader. The caller's overwrite choice was
		// already applied above, by skipping the cached-file check.
		downloadIntent.putExtra(EXTRA_OVERWRITE, false);
		ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
		unacceptableMimeTypes.add("text/html");
		downloadIntent.putStringArrayListExtra("net.mivorio.dev354080.app396480.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);

		startService(downloadIntent);

		return true;
	}

	/**
	 * Only a DOWNLOADING item gets a cancel intent. FileDownloader's CANCELLED broadcast then sets
	 * the status through FileDownloaderReceiver.
	 */
	public final void cancelDownload(String fileUri)
	{
		if (cache == null || fileUri == null || fileUri.length() <= 0) return;

		CacheState status = cache.getStatus(fileUri);
		if (status == CacheState.QUEUED)
		{

		}
		else if (status == CacheState.DOWNLOADING)
		{
			Intent cancelIntent = new Intent(FileDownloader.ACTION_CANCEL, null, this, FileDownloader.class);
			cancelIntent.putExtra(EXTRA_FROM_URI, fileUri);
			startService(cancelIntent);
		}
	}

	/**
	 * Returns false when the service is destroyed, storage is unavailable or the URI is not
	 * cached, and true otherwise, even when deletion has only been started. With no stored path
	 * nothing changes. With a missing file the entry is marked unplayable and READY at once.
	 * Otherwise FileDeleteTask is handed the path and DeleteCallback receives its result.
	 */
	public final boolean deleteItem(String fileUri)
	{
		if (cache == null || fileUri == null || fileUri.length() <= 0 || !CacheSettings.isStorageAvailable() ) return false;

		if (!cache.isCached(fileUri)) return false;

		String filePath = cache.getPath(fileUri);
		if (filePath == null || filePath.length() <= 0) return true;

		if (!new File(filePath).exists())
		{
			cache.setPlayable(fileUri, false);
			cache.setStatus(fileUri, CacheState.READY);
			return true;
		}
		new FileDeleteTask(new DeleteCallback(this, fileUri, filePath)).execute(new String[] {filePath});

		return true;
	}


	/**
	 * This helper and the ones below send implicit broadcasts with CATEGORY_DEFAULT. They are
	 * package-level so that callbacks and receivers can report through the service.
	 */
	final void broadcastDeleted(String fileUri, String filePath)
	{
		//Send event
		Intent msgIntent = new Intent();
		msgIntent.setAction(ACTION_DELETED);
		msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
		msgIntent.putExtra(EXTRA_FROM_URI,fileUri);
		msgIntent.putExtra(EXTRA_TO_PATH, filePath);
		sendBroadcast(msgIntent);
	}
	/**
	 * Sends an error with an empty EXTRA_FILE and no message extra.
	 */
	final void broadcastError()
	{
		Intent msgIntent = new Intent();
		msgIntent.setAction(ACTION_ERROR);
		msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
		msgIntent.putExtra(EXTRA_FILE, "");
		sendBroadcast(msgIntent);
	}
	/**
	 * Puts the message text into EXTRA_FILE, not EXTRA_ERROR_MESSAGE, so listeners find it where
	 * broadcastError leaves an empty string.
	 */
	final void broadcastErrorFile(String message)
	{
		Intent msgIntent = new Intent();
		msgIntent.setAction(ACTION_ERROR);
		msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
		msgIntent.putExtra(EXTRA_FILE, message);
		sendBroadcast(msgIntent);
	}
	final void broadcastDownloading(String fileUri, String toPath)
	{
		Intent msgIntent = new Intent();
		msgIntent.setAction(ACTION_DOWNLOADING);
		msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
		msgIntent.putExtra(EXTRA_FROM_URI,fileUri);
		msgIntent.putExtra(EXTRA_TO_PATH, toPath);
		sendBroadcast(msgIntent);
	}

	final void broadcastDownloaded(String fileUri, String toPath, boolean autoplay)
	{
		//Send event
		Intent msgIntent = new Intent();
		msgIntent.setAction(ACTION_DOWNLOADED);
		msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
		msgIntent.putExtra(EXTRA_FROM_URI,fileUri);
		msgIntent.putExtra(EXTRA_TO_PATH, toPath);
		msgIntent.putExtra(EXTRA_AUTOPLAY, autoplay);
		sendBroadcast(msgIntent);
	}
	/**
	 * Unlike the two error helpers above, this one sends the file and the message in separate
	 * extras.
	 */
	final void broadcastFailure(String file, String message)
	{
		Intent msgIntent = new Intent();
		msgIntent.setAction(ACTION_ERROR);
		msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
		msgIntent.putExtra(EXTRA_ERROR_MESSAGE, message);
		msgIntent.putExtra(EXTRA_FILE, file);
		sendBroadcast(msgIntent);
	}

	final void broadcastStatusChange(String file, CacheState status)
	{
		Intent msgIntent = new Intent();
		msgIntent.setAction(ACTION_STATUS_CHANGE);
		msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status travels as its enum constant name, a String, which a listener can turn back
		// into a CacheState with valueOf.
		msgIntent.putExtra(EXTRA_STATUS,status.name());
		msgIntent.putExtra(EXTRA_FILE, file);
		sendBroadcast(msgIntent);
	}

	final void broadcastSaved(String file)
	{
		Intent msgIntent = new Intent();
		msgIntent.setAction(ACTION_SAVED);
		msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
		msgIntent.putExtra(EXTRA_FILENAME, file);
		sendBroadcast(msgIntent);
	}
	final void broadcastCancelled(String file)
	{
		Intent msgIntent = new Intent();
		msgIntent.setAction(ACTION_CANCELLED);
		msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
		msgIntent.putExtra(EXTRA_FILENAME, file);
		sendBroadcast(msgIntent);
	}
	final void broadcastLoaded(String file)
	{
		Intent msgIntent = new Intent();
		msgIntent.setAction(ACTION_LOADED);
		msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
		msgIntent.putExtra(EXTRA_FILENAME, file);
		sendBroadcast(msgIntent);
	}

	public static final String EXTRA_FILE = "net.mivorio.dev354080.app396480.extra.FILE";
	public static final String EXTRA_STATUS = "net.mivorio.dev354080.app396480.extra.STATUS";
	public static final String EXTRA_ERROR_MESSAGE = "net.mivorio.dev354080.app396480.extra.ERROR_MESSAGE";

	public static final String ACTION_START = "net.mivorio.dev354080.app396480.AudioCache.action.START";
	public static final String ACTION_SAVE_CACHE = "net.mivorio.dev354080.app396480.AudioCache.action.SAVE_CACHE";
	public static final String ACTION_LOAD_CACHE = "net.mivorio.dev354080.app396480.AudioCache.action.LOAD_CACHE";
	public static final String ACTION_SET_ITEM = "net.mivorio.dev354080.app396480.AudioCache.action.SET_ITEM";
	public static final String ACTION_DOWNLOAD = "net.mivorio.dev354080.app396480.AudioCache.action.DOWNLOAD";
	public static final String ACTION_DELETE = "net.mivorio.dev354080.app396480.AudioCache.action.DELETE";

	public static final String EXTRA_FROM_URI   = "net.mivorio.dev354080.app396480.extra.FROM_URI";
	public static final String EXTRA_TO_PATH    = "net.mivorio.dev354080.app396480.extra.TO_PATH";
	public static final String EXTRA_OVERWRITE    = "net.mivorio.dev354080.app396480.extra.OVERWRITE";
	public static final String EXTRA_AUTOPLAY    = "net.mivorio.dev354080.app396480.extra.AUTOPLAY";

	public static final String ACTION_DOWNLOADING = "net.mivorio.dev354080.app396480.AudioCache.broadcast.DOWNLOADING";
	public static final String ACTION_DOWNLOADED = "net.mivorio.dev354080.app396480.AudioCache.broadcast.DOWNLOADED";
	public static final String ACTION_ALREADY_IN_CACHE = "net.mivorio.dev354080.app396480.AudioCache.broadcast.ALREADY_IN_CACHE";
	public static final String ACTION_DELETED = "net.mivorio.dev354080.app396480.AudioCache.broadcast.DELETED";
	public static final String ACTION_SAVED = "net.mivorio.dev354080.app396480.AudioCache.broadcast.SAVED";
	public static final String ACTION_LOADED = "net.mivorio.dev354080.app396480.AudioCache.broadcast.LOADED";
	public static final String ACTION_CANCELLED = "net.mivorio.dev354080.app396480.AudioCache.broadcast.CANCELLED";
	public static final String EXTRA_FILENAME = "net.mivorio.dev354080.app396480.extra.FILENAME";
	public static final String EXTRA_AUDIO_CACHE = "net.mivorio.dev354080.app396480.extra.AUDIO_CACHE";
	public static final String ACTION_STATUS_CHANGE = "net.mivorio.dev354080.app396480.AudioCache.broadcast.STATUS_CHANGE";
	public static final String ACTION_ERROR = "net.mivorio.dev354080.app396480.AudioCache.broadcast.ERROR";

	/**
	 * Used by the SAVE_CACHE and LOAD_CACHE commands when no filename extra is given.
	 */
	private static final String CACHE_FILENAME = "net.mivorio.dev354080.app396480_cache.dat";

	/**
	 * Turns FileDownloader broadcasts into status updates on service.cache and into this service's
	 * own broadcasts. Each branch ignores empty URIs and URIs the current map does not contain, so
	 * results for entries of a map that has since been replaced are dropped.
	 */
	public static class FileDownloaderReceiver extends BroadcastReceiver
	{
		final AudioCacheService service;

		public FileDownloaderReceiver(AudioCacheService service)
		{
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("net.mivorio.dev354080.app396480.FileDownloader.broadcast.DOWNLOADING".equals(action))
			{
				String fileUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
				if (fileUri == null || fileUri.length() <= 0) return;
				if (!service.cache.contains(fileUri)) return;

				String toPath  = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
				service.cache.setStatus(fileUri, CacheState.DOWNLOADING);
				service.broadcastDownloading(fileUri, toPath);
			}
			// This branch is not chained with else, but the action strings differ, so at most one
			// branch runs.
			if ("net.mivorio.dev354080.app396480.FileDownloader.broadcast.DOWNLOADED".equals(action))
			{
				String fileUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
				if (fileUri == null || fileUri.length() <= 0) return;
				if (!service.cache.contains(fileUri)) return;

				String toPath  = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
				// DOWNLOADED marks the item playable, and the downloader's autoplay flag is
				// carried on the relayed broadcast.
				service.cache.setPlayable(fileUri, true);
				service.cache.setStatus(fileUri, CacheState.DOWNLOADED);
				boolean autoplay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);

				service.broadcastDownloaded(fileUri, toPath, autoplay);
			}
			else if ("net.mivorio.dev354080.app396480.FileDownloader.broadcast.CANCELLED".equals(action))
			{
				String fileUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
				if (fileUri == null || fileUri.length() <= 0) return;
				if (!service.cache.contains(fileUri)) return;

				// Cancellation only changes the status; no AudioCache broadcast is sent for it.
				service.cache.setStatus(fileUri, CacheState.CANCELLED);

			}
			else if ("net.mivorio.dev354080.app396480.FileDownloader.broadcast.ERROR".equals(action))
			{
				String fileUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
				if (fileUri == null || fileUri.length() <= 0) return;
				if (!service.cache.contains(fileUri)) return;

				service.cache.setStatus(fileUri, CacheState.ERROR);

				// A non-empty message goes out through broadcastErrorFile; otherwise the
				// empty-file error is sent.
				String message = intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
				if (message != null && message.length() > 0)
					service.broadcastErrorFile(message);
				else
					service.broadcastError();
			}
		}
	}

	/**
	 * Ends a save on every outcome. Each branch ignores a filename other than savingFile, which
	 * drops results of an older save that a newer saveCache replaced. It then clears the save
	 * state and starts the pending load, if any, so a requested switch goes ahead even when the
	 * save was cancelled or failed.
	 */
	public static class AudioCacheSaverReceiver extends BroadcastReceiver
	{
		final AudioCacheService service;

		public AudioCacheSaverReceiver(AudioCacheService service)
		{
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("net.mivorio.dev354080.app396480.AudioCacheSaver.broadcast.SAVED".equals(action))
			{
				String saveFile = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
				if (saveFile == null || !saveFile.equals(service.savingFile)) return;

				service.broadcastSaved(saveFile);
				service.saving = false;
				service.savingFile = "";
				if (service.pendingFile != null && service.pendingFile.length() > 0 )
				{
					// loadCache may already clear pendingFile. Clearing it again also covers a
					// load that loadCache refused.
					service.loadCache(service.pendingFile);
					service.pendingFile = "";
				}
			}
			else if ("net.mivorio.dev354080.app396480.AudioCacheSaver.broadcast.CANCELLED".equals(action))
			{
				String saveFile = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
				if (saveFile == null || !saveFile.equals(service.savingFile)) return;

				service.broadcastCancelled(saveFile);
				service.saving = false;
				service.savingFile = "";
				if (service.pendingFile != null && service.pendingFile.length() > 0 )
				{
					service.loadCache(service.pendingFile);
					service.pendingFile = "";
				}
			}
			else if ("net.mivorio.dev354080.app396480.AudioCacheSaver.broadcast.ERROR".equals(action))
			{
				String saveFile = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
				if (saveFile == null || !saveFile.equals(service.savingFile)) return;

				service.broadcastError();
				service.saving = false;
				service.savingFile = "";
				if (service.pendingFile != null && service.pendingFile.length() > 0 )
				{
					service.loadCache(service.pendingFile);
					service.pendingFile = "";
				}
			}
		}
	}

	/**
	 * Ends a load. Only LOADED changes data: it swaps in the map from the intent and records
	 * loadedFile. CANCELLED and ERROR keep the previous map and loadedFile and only clear the load
	 * state.
	 */
	public static class AudioCacheLoaderReceiver extends BroadcastReceiver
	{
		final AudioCacheService service;

		public AudioCacheLoaderReceiver(AudioCacheService service)
		{
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("net.mivorio.dev354080.app396480.AudioCacheLoader.broadcast.LOADED".equals(action))
			{
				String loadFile = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
				if (loadFile == null || !loadFile.equals(service.loadingFile)) return;

				service.loadedFile = loadFile;
				// The previous map is dropped here. requestLoad saves it before loading, but a
				// direct LOAD_CACHE does not.
				service.cache = intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
				if (loadFile.equals(service.pendingFile)) service.pendingFile = "";

				// The loaded map gets a LoadedCacheListener built on this receiver, not the
				// ServiceCacheListener from onCreate.
				service.cache.setListener(new LoadedCacheListener(this));
				service.broadcastLoaded(loadFile);
				service.loading = false;
				service.loadingFile = "";
			}
			else if ("net.mivorio.dev354080.app396480.AudioCacheLoader.broadcast.CANCELLED".equals(action))
			{
				String loadFile = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
				if (loadFile == null || !loadFile.equals(service.loadingFile)) return;

				service.broadcastCancelled(loadFile);
				service.loading = false;
				service.loadingFile = "";
			}
			else if ("net.mivorio.dev354080.app396480.AudioCacheLoader.broadcast.ERROR".equals(action))
			{
				String loadFile = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
				if (loadFile == null || !loadFile.equals(service.loadingFile)) return;

				service.broadcastError();
				service.loading = false;
				service.loadingFile = "";
			}
		}
	}
}
