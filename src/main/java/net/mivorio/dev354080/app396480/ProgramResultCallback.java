/*
 * Puts a loaded program title into the service's current item and always broadcasts the program
 * info afterwards.
 */
package net.mivorio.dev354080.app396480;

final class ProgramResultCallback implements MetadataCallback
{
	final AudioService service;

	ProgramResultCallback(final AudioService service)
	{
		this.service = service;
	}

	@Override
	public final void onMetadataLoaded(final MediaMetadata metadata)
	{
		if (metadata != null && metadata != MediaMetadata.empty())
		{
			// The editor copies the current item, and build() gives a new item that replaces the
			// old one before the notification is refreshed.
			final StreamItemEditor editor = new StreamItemEditor(service.currentItem);
			editor.title = metadata.getTitle();
			service.currentItem = editor.build();
			service.updateNotification(service.buildNotification());
			service.notifyMetadataChanged();
		}
		service.broadcastProgramInfo();
	}
}
