/*
 * Parses an XML list of a user's live entries into UserLivePrivacyInfo objects, one per DataInfo
 * element, appended at its end tag. Text events are routed by the last start tag name: ClipId,
 * LiveTitle, PrivacyType and LivePic are stored as strings, while currentPage and pageCount go
 * through Integer.parseInt. A non-numeric page value, malformed XML or a field before any DataInfo
 * prints the stack trace and returns null instead of the list.
 */
package tv.drarazo.LiveStores.Util.Xml;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import tv.drarazo.LiveStores.Entity.UserLivePrivacyInfo;

public class UserLivePrivacyHandler {
	public static ArrayList<UserLivePrivacyInfo> getLiveListByUser(String inString) {
		try {
			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));
			int event = xmlparser.getEventType();
			UserLivePrivacyInfo info = null;
			String nodeValue = "";
			ArrayList<UserLivePrivacyInfo> alist = new ArrayList<UserLivePrivacyInfo>();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					nodeValue = xmlparser.getName();
					if (nodeValue.equals("DataInfo")) {
						info = new UserLivePrivacyInfo();
					}
					break;
				case XmlPullParser.END_TAG:
					// A DataInfo with no child elements is still appended, with nothing set on it
					// by this method.
					if(xmlparser.getName().equals("DataInfo")){
						alist.add(info);
					}
					break;
				case XmlPullParser.TEXT:
					if (nodeValue.equals("ClipId")) {
						info.setClipId(xmlparser.getText());
						nodeValue = "";
					} else if (nodeValue.equals("LiveTitle")) {
						info.setTitle(xmlparser.getText());
						nodeValue = "";
					} else if (nodeValue.equals("PrivacyType")) {
						info.setType(xmlparser.getText());
						nodeValue = "";
					} else if (nodeValue.equals("LivePic")) {
						info.setCoverPicUrl(xmlparser.getText());
						nodeValue = "";
					}else if (nodeValue.equals("currentPage")) {
						info.setCurrentPage(Integer.parseInt(xmlparser.getText()));
						nodeValue = "";
					}else if (nodeValue.equals("pageCount")) {
						info.setPageCount(Integer.parseInt(xmlparser.getText()));
						nodeValue = "";
					}
					break;
				}
				event = xmlparser.next();
			}
			return alist;
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception ex) {
			}
		}
		return null;
	}
}
