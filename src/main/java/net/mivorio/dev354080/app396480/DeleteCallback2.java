package net.mivorio.dev354080.app396480;

/** Interface for implementing callbacks on the deletion of files
 */
public interface DeleteCallback2
{
	/** Fired when the file deletion has finished
	 *
	 * @param deleted whether the file was deleted
	 */
	void onDeleted(final boolean deleted);
}
