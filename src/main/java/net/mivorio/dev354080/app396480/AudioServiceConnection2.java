/*
 * Connects PlayerActivity to the audio playback service. On connect it stores the service,
 * refreshes views and playback, and starts blinking if playback is paused. It then reconciles the
 * activity's playlist with the service's before applying any pending restore. On disconnect only
 * serviceBound is cleared, so audioService keeps its last reference.
 */
package net.mivorio.dev354080.app396480;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2
  implements ServiceConnection
{

    AudioServiceConnection2(PlayerActivity playeractivity)
    {
        activity = playeractivity;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder wrapping an AudioService; any other binder type makes
        // one of these casts throw ClassCastException.
        activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        activity.serviceBound = true;
        activity.updateViews();
        PlayerActivity.refreshPlayback();
        // A paused service starts the blink through startBlinking as soon as the connection is
        // made.
        if(activity.audioService.getState() == PlaybackState.Paused)
            PlayerActivity.startBlinking(activity);
        // Reconciliation needs the activity to have its own playlist; with none, the service's
        // playlist is left untouched and no restore runs.
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist playlist = activity.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes the activity's list.
            if(playlist == null || playlist.size() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.setPlayerType(PlayerActivity.PLAYER_TYPE);
                activity.audioService.setDebug(PlayerActivity.isDebug());
            } else
            if(activity.playlist.differsFrom(playlist))
            {
                // A non-empty service list that differs from the activity's wins: the activity
                // adopts it and the adapter is repointed, so the screen lists what the service
                // holds.
                activity.playlist = playlist;
                activity.audioService.setPlayerType(PlayerActivity.PLAYER_TYPE);
                activity.audioService.setDebug(PlayerActivity.isDebug());
                PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // Pending state is applied only on this path, after the playlist question is settled.
            if(activity.restorePending)
            {
                PlayerActivity.restoreState(activity);
                PlayerActivity.applyPendingState(activity);
            }
        }
        // Runs on every connect, whether or not a playlist was reconciled.
        PlayerActivity.onPlaybackBound(activity);
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        activity.serviceBound = false;
    }

    final PlayerActivity activity;
}
