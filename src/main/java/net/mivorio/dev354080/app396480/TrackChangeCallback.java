/*
 * Handles polled track info. It updates the current item's title, counts failed attempts, and
 * schedules the next poll until a per-network try limit is reached. It always broadcasts the track
 * info at the end.
 */
package net.mivorio.dev354080.app396480;

final class TrackChangeCallback implements TrackInfoListener
{
	final AudioService service;

	TrackChangeCallback(final AudioService service)
	{
		this.service = service;
	}

	@Override
	public final void onTrackInfo(final String trackName, final String alternativeTrackName)
	{
		final boolean isOnline = NetworkUtils.isOnline(service);
		// The normal delay is raised to at least 10000 ms, so a constant of 5000 becomes 10000.
		long delay = (isOnline ? AudioService.TRACK_INFO_DELAY_ONLINE : AudioService.TRACK_INFO_DELAY_OFFLINE);
		// never poll more often than every 10 seconds
		if (delay < 10000L)
		{
			delay = 10000L;
		}

		// Empty names and "unspecified" in any letter case count as no track name.
		if (trackName != null && !"".equals(trackName)
				&& !"unspecified".equalsIgnoreCase(trackName))
		{
			if (service.currentItem == null || !trackName.equals(service.currentItem.getTitle()))
			{
				final StreamItemEditor editor = new StreamItemEditor(service.currentItem);
				editor.title = trackName;
				service.currentItem = editor.build();
				service.updateNotification(service.buildNotification());
				service.notifyMetadataChanged();
			}

			// A usable track name resets the try counter, so polling can go on.
			service.resetTrackInfoTries();
		}
		else
		{
			// The alternative name is only shown when it is usable and differs from the current
			// title, and the attempt still counts as failed.
			if (alternativeTrackName != null && !"".equals(alternativeTrackName)
					&& !"unspecified".equalsIgnoreCase(alternativeTrackName)
					&& (service.currentItem == null || !alternativeTrackName.equals(service.currentItem.getTitle())))
			{
				final StreamItemEditor editor = new StreamItemEditor(service.currentItem);
				editor.title = alternativeTrackName;
				service.currentItem = editor.build();
				service.updateNotification(service.buildNotification());
				service.notifyMetadataChanged();
			}

			++service.trackInfoTries;
			// The retry delay replaces the normal delay and is capped at 60000 ms, so 90000
			// becomes 60000. No lower bound applies here.
			delay = (isOnline ? AudioService.TRACK_INFO_RETRY_DELAY_ONLINE : AudioService.TRACK_INFO_RETRY_DELAY_OFFLINE);
			// retry at least once a minute
			if (delay > 60000L)
			{
				delay = 60000L;
			}
		}

		service.cancelTrackInfoRequest();

		final int maxTries = (isOnline ? AudioService.TRACK_INFO_MAX_TRIES_ONLINE : AudioService.TRACK_INFO_MAX_TRIES_OFFLINE);
		// Once trackInfoTries reaches the limit, no further poll is scheduled, but the broadcast
		// below still happens.
		if (service.trackInfoTries < maxTries)
		{
			service.scheduleTrackInfoRequest(service.currentItem.getMetadataUrl(), delay);
		}
		service.broadcastTrackInfo();
	}
}
