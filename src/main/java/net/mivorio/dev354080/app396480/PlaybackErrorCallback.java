/*
 * Decides what to do when stream metadata arrives after a playback failure. Missing or offline
 * metadata leads to an error message. A live stream gets one delayed retry, and if a retry is
 * already under way it shows an error.
 */
package net.mivorio.dev354080.app396480;

final class PlaybackErrorCallback implements MetadataListener
{
	final AudioService service;

	PlaybackErrorCallback(final AudioService service)
	{
		this.service = service;
	}

	@Override
	public final void onMetadataReceived(final ShoutcastInfo info)
	{
		// Compares by identity with the shared empty instance.
		if (info == null || info == ShoutcastInfo.empty())
		{
			service.showError(service.getString(R.string.error_accessing_audio_file));
		}
		else if (!info.isOnline())
		{
			service.showError(service.getString(R.string.shoutcast_stream_offline));
		}
		else if (!service.retrying)
		{
			// The retry is posted 100 ms ahead, then the player is released and the state is set
			// to Stopped and broadcast.
			service.handler.postDelayed(service.retryPlaybackTask, 100L);
			service.playerManager.release();
			service.state = PlaybackState.Stopped;
			service.broadcastPlaybackState();
		}
		else
		{
			service.showError(service.getString(R.string.error_accessing_audio_file));
		}
	}
}
