package net.mivorio.dev354080.app396480;

import android.content.Context;

/** Interface for localized class name providing activities
 *
 */
public interface ClassNamesProvider
{
	/** Returns a string array of class names for this activity
	 *
	 * @param context
	 */
	public String[] getClassNamesArray(Context context);
}
