/*
 * A screen built on AudioListActivity that supplies its track arrays, its playlist manager and its
 * two service connections, and runs a CacheRefreshTask after every updateControls. The cache
 * connection asks the cache service to load this screen's data file. Both connections call
 * updateControls, so the controls and rows follow whichever service arrives first. Track info and
 * dialogs reuse the base class's fetchTrackInfo and createDialog, with this screen's callbacks.
 */
package net.mivorio.dev354080.app396480;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.io.File;

/**
 * Audio list screen whose rows show each track's audio cache state, which CacheRefreshTask keeps
 * in step with playback. Its track info shows a file's tags.
 */
public class Audio48536 extends AudioListActivity {

    public Audio48536() {
        super(Audio48536_PlaylistManager.class, R.array.Audio48536_track_files, R.array.Audio48536_track_titles,
                R.array.Audio48536_track_descriptions, R.array.Audio48536_track_types);
        // The screen's two connections are its own anonymous classes.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                audioService = (AudioService) ((ServiceBinder) binder).getService();
                // Either service may connect first, so each connection refreshes the controls on
                // its own.
                updateControls();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                audioService = null;
            }
        };
        cacheConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
                // The load is requested before updateControls, so the refresh task that follows
                // runs with the cache field already set.
                cacheService.requestLoad("Audio48536_cache.dat");
                updateControls();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // A lost cache service has its state cleared through the base class's helper.
                clearCacheState(Audio48536.this);
            }
        };
        progressTask = new PlaybackProgressUpdater(this);
        seekListener = new SeekBarChangeListener(this);
    }

    /**
     * Whether the cache still has the file downloaded for the key; only then does the entry stay
     * playable. Asked by CacheRefreshTask on its worker thread.
     */
    static boolean isProtected(Audio48536 screen, String key) {
        AudioCacheService cache = screen.cacheService;
        // The field is read once into a local, so clearing it on the main thread between the check
        // and the use does no harm.
        return cache != null && new File(cache.getPath(key)).exists();
    }

    /**
     * After every change of the services the cache task brings the rows' states in step.
     */
    @Override
    void updateControls() {
        super.updateControls();
        // A new task is made for every call, since an AsyncTask can run only once.
        CacheRefreshTask task = new CacheRefreshTask();
        task.owner = this;
        task.execute();
    }

    @Override
    Playlist getManagedPlaylist() {
        // The manager's static current playlist, which the base class reads and writes through
        // these two overrides.
        return Audio48536_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagedPlaylist(Playlist list) {
        Audio48536_PlaylistManager.setCurrentPlaylist(list);
    }

    @Override
    void getTrackInfo(AudioItem item) {
        // Passes this screen's callbacks for a result, an error result and a failure toast.
        fetchTrackInfo(item, new TrackInfoCallback(this, item), null, new TrackInfoErrorTask(this, item),
                new TrackInfoFailureToast(this));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The base class builds the dialogs; this screen supplies only their listeners and the
        // scroll-restore task.
        return createDialog(id, new DialogClickListener(this), new DialogCancelListener(this),
                new CancelTaskListener2(this), new RestoreScrollTask(this, trackInfoView));
    }
}
