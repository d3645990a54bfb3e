/*
 * Stores the bound audio service on the soundboard activity, updates its player status and settles
 * which playlist both sides use. On disconnection only serviceBound is cleared; the service
 * reference stays.
 */
package net.mivorio.dev354080.app396480;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the soundboard screen to the audio service and reconciles the two playlists, handing the
 * service the soundboard player type.
 */
final class SoundboardServiceConnection implements ServiceConnection {

    final Audio48572 activity;
    
    SoundboardServiceConnection(Audio48572 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.service = (AudioService)((ServiceBinder)service).getService();
        activity.serviceBound = true;
        activity.updatePlayerStatus();
        
        // adopt the service's playlist when it differs, otherwise hand ours to the service
        if (activity.playlist != null && activity.service != null) {
            Playlist servicePlaylist = activity.service.getPlaylist();
            // A null or empty service playlist is replaced by the activity's, so a service with no
            // items takes the soundboard's list together with its player type and debug flag.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // Equal playlists leave both sides unchanged.
                if (activity.playlist.differsFrom(servicePlaylist)) {
                    activity.playlist = servicePlaylist;

                    activity.service.setPlayerType(Audio48572.PLAYER_TYPE_SOUNDBOARD);
                    activity.service.setDebug(Audio48572.isDebug());
                    
                    // The cast requires a PlaylistAdapter; if no adapter is set yet, only the
                    // activity's field changes.
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }
            } else {
                activity.service.setPlaylist(activity.playlist);
                activity.service.setPlayerType(Audio48572.PLAYER_TYPE_SOUNDBOARD);
                activity.service.setDebug(Audio48572.isDebug());
            }
            
            // While the initial scroll is pending, the saved playlist is loaded and then the saved
            // position applied, both after the playlists have been reconciled.
            if (activity.initialScrollPending) {
                Audio48572.loadSavedPlaylist(activity);
                Audio48572.scrollToSavedPosition(activity);
            }
            
        }
        
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        activity.serviceBound = false;
    }
}
