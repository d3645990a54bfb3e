package net.mivorio.dev354080.app396480;

import android.graphics.Color;

public final class ColorUtils
{
	/** Returns the color value parsed from the specified string; short
	 * "#RGB" and "#ARGB" forms are expanded first
	 *
	 * @param colorString
	 * @return color string value as an integer
	 */
	public static int parseColor(String colorString)
	{
		// An empty string throws StringIndexOutOfBoundsException here. Null goes straight to
		// Color.parseColor.
		if (colorString != null && colorString.charAt(0) == '#')
		{
			switch (colorString.length())
			{
				// Each digit is doubled, so #F0A becomes #FF00AA and #8F0A becomes #88FF00AA.
				case 4:
				case 5:
					String expanded = "#";
					for (int i = 1; i < colorString.length(); i++)
					{
						final char digit = colorString.charAt(i);
						expanded += digit;
						expanded += digit;
					}
					colorString = expanded;
					break;

				default:
					break;
			}
		}

		return Color.parseColor(colorString);
	}
}
