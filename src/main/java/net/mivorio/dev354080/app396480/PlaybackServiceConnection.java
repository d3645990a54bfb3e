/*
 * Connects the owner to the audio playback service and reconciles their playlists. On connect it
 * stores the service, marks it bound, refreshes the controls and starts blinking when playback is
 * paused. It then either seeds an empty service playlist from the owner, or copies a different
 * service playlist into the owner and its adapter. It finishes by calling onConnectionReady. A
 * disconnect only clears the bound flag.
 */
package net.mivorio.dev354080.app396480;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final Audio48537 owner;

    PlaybackServiceConnection(Audio48537 audio) {
        owner = audio;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        owner.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        owner.serviceBound = true;
        owner.updateControls();
        Audio48537.refreshControls();
        if (owner.audioService.getState() == PlaybackState.Paused) {
            Audio48537.startBlinking(owner);
        }
        if (owner.playlist != null && owner.audioService != null) {
            Playlist playlist = owner.audioService.getPlaylist();
            // An empty or missing service playlist is seeded from the activity's playlist.
            if (playlist == null || playlist.size() == 0) {
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.setPlayerType(PlayerActivity.PLAYER_TYPE);
                owner.audioService.setDebug(Audio48537.isDebug());
            } else if (owner.playlist.differsFrom(playlist)) {
                owner.playlist = playlist;
                owner.audioService.setPlayerType(PlayerActivity.PLAYER_TYPE);
                owner.audioService.setDebug(Audio48537.isDebug());
                PlaylistAdapter playlistadapter = (PlaylistAdapter) owner.getListAdapter();
                if (playlistadapter != null) {
                    playlistadapter.setPlaylist(playlist);
                }
            }
            // Selection is restored before scroll position, and only when restoreFlag is set.
            if (owner.restoreFlag) {
                Audio48537.restoreSelection(owner);
                Audio48537.restoreScroll(owner);
            }
        }
        Audio48537.onConnectionReady(owner);
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        owner.serviceBound = false;
    }
}
