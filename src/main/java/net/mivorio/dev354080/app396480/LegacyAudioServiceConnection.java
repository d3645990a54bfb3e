/*
 * Connects LegacyPlayerActivity to the audio playback service in the same order as
 * AudioServiceConnection2: store the service, refresh views and playback, blink when paused,
 * reconcile playlists, then apply any pending restore. The player type sent to the service comes
 * from PlayerActivity.PLAYER_TYPE, while the debug flag comes from LegacyPlayerActivity.
 */
package net.mivorio.dev354080.app396480;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class LegacyAudioServiceConnection
  implements ServiceConnection
{

    LegacyAudioServiceConnection(LegacyPlayerActivity live)
    {
        activity = live;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder wrapping an AudioService, or the cast throws.
        activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        activity.serviceBound = true;
        activity.updateViews();
        LegacyPlayerActivity.refreshPlayback();
        if(activity.audioService.getState() == PlaybackState.Paused)
            LegacyPlayerActivity.startBlinking(activity);
        // With no activity playlist, the service playlist is left as it is and no restore runs.
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist playlist = activity.audioService.getPlaylist();
            // An empty or missing service playlist receives the activity's list.
            if(playlist == null || playlist.size() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.setPlayerType(PlayerActivity.PLAYER_TYPE);
                activity.audioService.setDebug(LegacyPlayerActivity.isDebug());
            } else
            if(activity.playlist.differsFrom(playlist))
            {
                // A differing non-empty service list replaces the activity's, and the adapter is
                // repointed so both refer to the same list.
                activity.playlist = playlist;
                activity.audioService.setPlayerType(PlayerActivity.PLAYER_TYPE);
                activity.audioService.setDebug(LegacyPlayerActivity.isDebug());
                PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // The restore runs only on this path, after the playlists are settled.
            if(activity.restorePending)
            {
                LegacyPlayerActivity.restoreState(activity);
                LegacyPlayerActivity.applyPendingState(activity);
            }
        }
        LegacyPlayerActivity.onPlaybackBound(activity);
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // audioService is not cleared, so it still holds the last service reference after a
        // disconnect.
        activity.serviceBound = false;
    }

    final LegacyPlayerActivity activity;
}
