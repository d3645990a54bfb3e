package net.mivorio.dev354080.app396480;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlUtils {

	// ##################################################
	/**
	 * Read the text of the current element, moving on to the next tag
	 * if the parser did not stop at an end tag.
	 * @param parser the parser positioned at a start tag
	 * @return the element text
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String readText(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		// nextText throws XmlPullParserException unless the parser is on a start tag and the
		// element holds only text.
		String result = parser.nextText();
		// nextText normally ends on the END_TAG; the parser is moved on only when it did not.
		if (parser.getEventType() != XmlPullParser.END_TAG) {
			parser.nextTag();
		}
		return result;
	}

	// ##################################################
	/**
	 * Read an attribute value of the current tag, matching the name without regard to case.
	 * @param parser the parser positioned at a start tag
	 * @param key the attribute name
	 * @return the attribute value, or an empty string if there is none
	 */
	public static String readAttribute(XmlPullParser parser, String key) {
		// A null or empty key, or no matching attribute, gives an empty string.
		String result = "";
		if (key != null && !"".equals(key)) {
			int attributeCount = parser.getAttributeCount();
			for (int i = 0; i < attributeCount; i++) {
				// When several names differ only in case, the first one found wins.
				if (key.equalsIgnoreCase(parser.getAttributeName(i))) {
					result = parser.getAttributeValue(i);
					break;
				}
			}
		}
		return result;
	}
	// ########################################
}
