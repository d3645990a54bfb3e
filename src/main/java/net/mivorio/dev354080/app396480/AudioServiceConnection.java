/*
 * Binds the activity to the playback service: on connection it stores the service, reconciles the
 * activity's playlist with the service's, and refreshes the screen; on disconnection it only
 * clears the bound flag. If the service already holds a matching playlist, the activity adopts the
 * service's instance. If the service holds none or an empty one, the activity's playlist is pushed
 * to it. A non-empty, non-matching service playlist is left alone.
 */
package net.mivorio.dev354080.app396480;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// The implementation of ServiceConnection allows us to get notification
// of when we have connected to the Service.
final class AudioServiceConnection implements ServiceConnection {

	final Audio48534 activity;

	AudioServiceConnection(Audio48534 activity)
	{
		this.activity = activity;
	}

	// implementation of ServiceConnection interface...

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		// The cast requires the binder to be a ServiceBinder whose service is an AudioService; any
		// other binder throws ClassCastException.
		activity.service = (AudioService)((ServiceBinder)service).getService();
		activity.serviceBound = true;
		activity.refreshServiceState();

		activity.updateAdapterPlaylist();

		if (activity.service.getState() == PlaybackState.Paused)
		{
			activity.updateMediaCache();
		}

		if ((activity.playlist != null) && (activity.service != null))
		{
			Playlist servicePlaylist = activity.service.getPlaylist();
			if ((servicePlaylist != null) &&
				(servicePlaylist.size() != 0))
			{
				if (activity.playlist.matches(servicePlaylist))
				{
					activity.playlist = servicePlaylist;
					activity.service.setPlayerType(Audio48534.PLAYER_TYPE);
					activity.service.setDebug(activity.isDebug());
					PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(servicePlaylist);
				}
			}
			else
			{
				// Copy the current playlist to the AudioService.
				activity.service.setPlaylist(activity.playlist);
				activity.service.setPlayerType(Audio48534.PLAYER_TYPE);
				activity.service.setDebug(activity.isDebug());
			}
			if ((activity.prepareOnConnect))
			{
				activity.scrollToCurrentTrack();
				activity.clearInitialScroll();
			}
		}
		activity.updateUserInterface();
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		activity.serviceBound = false;
	}
}
