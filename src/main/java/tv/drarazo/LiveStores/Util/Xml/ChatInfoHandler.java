/*
 * Turns an XML chat reply into a list of ChatInfo, one for each ChatDataInfo element. The
 * UserName, ChatDesc, SendTime and ChatId fields are filled from the text of those child tags and
 * stored untrimmed. LiveAutoPollHandler.resolveChatInfo passes calls through to this class. The
 * result is an empty list when no ChatDataInfo appears, and null when parsing throws.
 */
package tv.drarazo.LiveStores.Util.Xml;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import tv.drarazo.LiveStores.Entity.ChatInfo;

class ChatInfoHandler {
	static ArrayList<ChatInfo> resolveChatInfo(String inString) {
		try {
			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));
			int evtType = xmlparser.getEventType();
			String preTag = "";
			ChatInfo chatInfo = null;
			ArrayList<ChatInfo> chatInfoList = new ArrayList<ChatInfo>();
			while (evtType != XmlPullParser.END_DOCUMENT) {

				switch (evtType) {
				case XmlPullParser.START_TAG:
					String tag = xmlparser.getName();
					preTag = tag;
					if (tag.equals("ChatDataInfo")) {
						chatInfo = new ChatInfo();
					}

					break;
				case XmlPullParser.END_TAG:
					if (xmlparser.getName().equals("ChatDataInfo")) {
						// Each ChatDataInfo start tag creates a new object, so every list entry is
						// a separate instance.
						chatInfoList.add(chatInfo);
					}
					break;
				case XmlPullParser.TEXT:
					// Text in a known child tag that appears before any ChatDataInfo opens hits a
					// null chatInfo, and the whole call returns null.
					if (preTag.equals("UserName")) {
						chatInfo.setUserName(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("ChatDesc")) {
						chatInfo.setChatDesc(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("SendTime")) {
						chatInfo.setSendTime(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("ChatId")) {
						chatInfo.setChatId(xmlparser.getText());
						preTag = "";
					}

					break;
				}
				evtType = xmlparser.next();
			}

			return chatInfoList;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1) {
			}
		}
		return null;
	}
}
