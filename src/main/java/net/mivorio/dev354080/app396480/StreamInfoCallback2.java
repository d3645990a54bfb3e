/*
 * Handles Shoutcast metadata polls. A non-empty song title updates the current item when it
 * changes and schedules the next poll. Any other result replays the current stream's URL.
 */
package net.mivorio.dev354080.app396480;

final class StreamInfoCallback2 implements MetadataListener
{
	final AudioService service;

	StreamInfoCallback2(final AudioService service)
	{
		this.service = service;
	}

	@Override
	public final void onMetadataReceived(final ShoutcastInfo info)
	{
		// Calls cancelShoutcastInfoRequest before any new poll is scheduled.
		service.cancelShoutcastInfoRequest();
		if (info != null && info != ShoutcastInfo.empty())
		{
			final String songTitle = info.getSongTitle();

			if (songTitle != null && !"".equals(songTitle))
			{
				// The notification and listeners are updated only when the title differs, so
				// repeated polls of the same song do nothing.
				if (service.currentItem == null || !songTitle.equals(service.currentItem.getTitle()))
				{
					final StreamItemEditor editor = new StreamItemEditor(service.currentItem);
					editor.title = songTitle;
					service.currentItem = editor.build();
					service.updateNotification(service.buildNotification());
					service.notifyMetadataChanged();
				}

				// The poll delay depends on network state: the online constant when connected, the
				// offline one otherwise.
				final long pollDelay = NetworkUtils.isOnline(service) ? AudioService.SHOUTCAST_INFO_DELAY_ONLINE
						: AudioService.SHOUTCAST_INFO_DELAY_OFFLINE;
				service.scheduleShoutcastInfoRequest(service.currentItem.getMetadataUrl(), pollDelay);
				return;
			}
		}
		// Reached when the info is null, empty or has no title.
		if (service.currentStream != null)
		{
			service.playUrl(service.currentStream.getUrl());
		}
	}
}
