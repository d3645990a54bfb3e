/*
 * Reacts to the playlist manager's broadcasts for the soundboard activity Audio48572, using its
 * fields and methods directly. A loaded or expanded playlist replaces the activity's list and
 * takes the activity's repeat and shuffle settings. It is then synced and redrawn, and is handed
 * to the bound service when that service held no list or held the old one. A not-loaded broadcast
 * starts an expansion from resources instead, and an expansion error clears the progress
 * indicator.
 */
package net.mivorio.dev354080.app396480;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio48572 activity;

    public PlaylistManagerReceiver(Audio48572 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Actions are compared as literal strings, so each must match the manager's broadcast
        // action exactly.
        if ("net.mivorio.dev354080.app396480.Audio48572.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Worked out before the activity's playlist is replaced. It is true when the service
            // has no playlist or holds the old one, and then the new list is handed over below.
            final boolean handToService = activity.service != null && (activity.service.getPlaylist() == null
                    || activity.service.getPlaylist().isSamePlaylist(activity.playlist));
            // The stored repeat and shuffle modes override whatever the loaded list carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            Playlist list = Audio48572_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity's list and the service as they were.
            if (list != null) {
                activity.playlist = list;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                // The loaded list is written back through the manager right away.
                activity.savePlaylist();
                if (handToService) {
                    activity.service.setPlaylist(activity.playlist);
                    activity.service.setPlayerType(Audio48572.PLAYER_TYPE_SOUNDBOARD);
                }
            }
        } else if ("net.mivorio.dev354080.app396480.Audio48572.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable cached file, so the playlist is built from the resource arrays instead.
            activity.expandPlaylist();
        } else if ("net.mivorio.dev354080.app396480.Audio48572.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same rule as for a loaded playlist, worked out before the playlist is replaced.
            final boolean handToService = activity.service != null && (activity.service.getPlaylist() == null
                    || activity.service.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            Playlist list = Audio48572_PlaylistManager.getCurrentPlaylist();
            if (list != null) {
                activity.playlist = list;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                if (handToService) {
                    activity.service.setPlaylist(activity.playlist);
                    activity.service.setPlayerType(Audio48572.PLAYER_TYPE_SOUNDBOARD);
                }
            }
            // Progress is hidden even when the manager returned no playlist.
            activity.hideProgress();
        } else if ("net.mivorio.dev354080.app396480.Audio48572.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("net.mivorio.dev354080.app396480.Audio48572.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only the ERROR branch reads the STATUS extra; when the extra is missing, nothing
            // happens.
            String statusText = intent.getStringExtra("net.mivorio.dev354080.app396480.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // STATUS must be a PlaylistStatus name or valueOf throws. Only an expansion error
                // clears the progress.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                // Load and save errors change nothing here.
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
