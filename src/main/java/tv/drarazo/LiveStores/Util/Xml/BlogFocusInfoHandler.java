/*
 * Reads a true/false IsFocus flag from an XML reply. Only the exact text "True" or "False" in an
 * IsFocus element changes the result; padded text, a missing tag or a parse error all leave it
 * false. If several IsFocus elements appear, the last recognized value wins.
 */
package tv.drarazo.LiveStores.Util.Xml;

import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class BlogFocusInfoHandler {
	public BlogFocusInfoHandler() {

	}

	public static Boolean GetFocus(String inString) {
		Boolean IsFocus = false;
		String m_preTag = "";
		try {
			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));
			int evtType = xmlparser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_TAG:
					final String tag = xmlparser.getName();
					m_preTag = tag;
					break;
				case XmlPullParser.END_TAG:
					xmlparser.getName();
					break;
				case XmlPullParser.TEXT:
					if (m_preTag.equals("IsFocus")) {

						final String isFocus = xmlparser.getText();
						if (isFocus != null && isFocus.length() > 0) {
							if (isFocus.equals("False")) {
								IsFocus = false;
							}
							if (isFocus.equals("True")) {
								IsFocus = true;
							}
						}
						// Clearing the tag means only the first text event after an IsFocus start
						// tag is checked.
						m_preTag = "";
					}
					break;
				}
				evtType = xmlparser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return IsFocus;
	}
}
