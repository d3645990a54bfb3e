package net.mivorio.dev354080.app396480;

import java.util.List;

/** Callback interface for notifying clients of two loaded lists */
public interface ListsCallback
{
	/** Fired when the lists have been loaded
	 *
	 * @param items
	 * @param seedItems
	 */
	public void onListsLoaded(List items, List seedItems);
}
