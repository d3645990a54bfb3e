package net.mivorio.dev354080.app396480;

import android.widget.ImageView;
import android.widget.TextView;

/** Class for caching view references inside each dashboard button row
 *
 */
final class ButtonViewHolder
{
	/** TextView for the title of the dashboard button */
	TextView titleView = null;
	/** TextView for the text subtitle of the dashboard button */
	TextView subtitleView = null;
	/** ImageView for thumbnail of the dashboard button */
	ImageView thumbnailView = null;
	/** Row position of this dashboard button */
	int index = 0;
}
