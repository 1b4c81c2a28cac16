/*
 * Reads the chat list and the viewer count out of poll replies. resolveChatInfo hands the text to
 * ChatInfoHandler. resolveViewerInfo pulls the ViewerCount text out using a parser from
 * XmlPullParserFactory.
 */
package tv.drarazo.LiveStores.Util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.drarazo.LiveStores.Entity.ChatInfo;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.Lib.MyTools;

public class LiveAutoPollHandler {

	public static ArrayList<ChatInfo> resolveChatInfo(String inString) {
		return ChatInfoHandler.resolveChatInfo(inString);
	}

	public static String resolveViewerInfo(String inString) {
		// "0" is returned for empty input, a missing tag, or a parse error, which LogFile logs.
		// The value is trimmed but not checked to be numeric, so " 12 " gives "12". When several
		// ViewerCount tags appear, the last one wins.
		String viewerNumber = "0";
		if (!MyTools.isEmpty(inString)) {
			try {
				String xmlstr = inString;
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser xmlparser = factory.newPullParser();
				xmlparser.setInput(new StringReader(xmlstr));
				int evtType = xmlparser.getEventType();
				String preTag = "";

				while (evtType != XmlPullParser.END_DOCUMENT) {
					switch (evtType) {
						case XmlPullParser.START_TAG:
							String tag = xmlparser.getName();
							preTag = tag;
							if (tag.equals("ViewerDataInfo")) {

							}

							break;
						case XmlPullParser.END_TAG:
							if (xmlparser.getName().equals("ViewerDataInfo")) {

							}
							break;
						case XmlPullParser.TEXT:
							if (preTag.equals("ViewerCount")) {
								viewerNumber =  xmlparser.getText().trim();
								preTag = "";
							}
							break;
					}
					evtType = xmlparser.next();
				}
			} catch (Exception e) {
				LogFile.v(e);
			}
		}
		return viewerNumber;
	}


}
