/*
 * Connects the player activity to the audio service. On connection it stores the service, updates
 * the displayed state, reconciles the activity's playlist with the service's, then scrolls and
 * refreshes the controls. The shared state is the activity's service and serviceBound fields; on
 * disconnection only serviceBound is cleared and the service reference stays.
 */
package net.mivorio.dev354080.app396480;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {

    final Audio48571 activity;
    
    PlayerServiceConnection(Audio48571 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.service = (AudioService)((ServiceBinder)service).getService();
        activity.serviceBound = true;
        // This runs before the playlist may be replaced below, so it sees the activity's own
        // playlist.
        activity.savePlaylist();
        
        activity.updatePlayerStatus();
        if (activity.service.getState() == PlaybackState.Paused) {
            Audio48571.showPausedState(activity);
        }
        
        // adopt the service's playlist when it differs, otherwise hand ours to the service
        if (activity.playlist != null && activity.service != null) {
            Playlist servicePlaylist = activity.service.getPlaylist();
            // A null or empty service playlist counts as none, and ours is handed over: a service
            // with 0 items and an activity with 5 ends with the service holding those 5.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // When the playlists match, neither side changes and the player type and debug
                // flag are not sent again.
                if (activity.playlist.differsFrom(servicePlaylist)) {
                    activity.playlist = servicePlaylist;

                    activity.service.setPlayerType(PlayerActivity.PLAYER_TYPE);
                    activity.service.setDebug(Audio48571.isDebug());
                    
                    // The cast requires a PlaylistAdapter; with no adapter yet, only the
                    // activity's field is replaced.
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }
            } else {
                activity.service.setPlaylist(activity.playlist);
                activity.service.setPlayerType(PlayerActivity.PLAYER_TYPE);
                activity.service.setDebug(Audio48571.isDebug());
            }
            
            // The list is scrolled to the current track only while the initial scroll is still
            // pending.
            if (activity.initialScrollPending) {
                Audio48571.clearInitialScroll(activity);
                Audio48571.scrollToCurrentTrack(activity);
            }
            
        }
        
        // The controls are refreshed last, after the playlist has been settled above.
        Audio48571.refreshControls(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        activity.serviceBound = false;
    }
}
