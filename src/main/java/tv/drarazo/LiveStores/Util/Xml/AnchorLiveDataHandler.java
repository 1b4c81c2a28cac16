/*
 * Parses an XML reply into a list of LiveVideoInfo with a pull parser. A VodInfo start tag creates
 * a new object, its end tag adds that object to the list, and the text inside known child tags
 * fills the matching field. preTag holds the most recent start tag name and is cleared once its
 * text has been used. The result is an empty list when no VodInfo appears, and null when any
 * exception occurs.
 */
package tv.drarazo.LiveStores.Util.Xml;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import tv.drarazo.LiveStores.Entity.LiveVideoInfo;

public class AnchorLiveDataHandler {

	public static ArrayList<LiveVideoInfo> GetLiveVideoInfoForXml(
			String inString) {
		try {
			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));
			int evtType = xmlparser.getEventType();
			String preTag = "";
			LiveVideoInfo liveVideoInfo = null;

			ArrayList<LiveVideoInfo> liveVideoInfos = new ArrayList<LiveVideoInfo>();

			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_TAG:
					String tag = xmlparser.getName();
					// End tags do not reset preTag. For an empty child such as <LiveTitle/>, the
					// whitespace text before the next start tag is therefore stored in that field.
					preTag = tag;
					if (tag.equals("VodInfo")) {
						liveVideoInfo = new LiveVideoInfo();
					}

					break;
				case XmlPullParser.END_TAG:
					if (xmlparser.getName().equals("VodInfo")) {
						liveVideoInfos.add(liveVideoInfo);
					}
					break;
				case XmlPullParser.TEXT:
					// Text in a known child tag before any VodInfo has opened throws on the null
					// liveVideoInfo, and the whole call returns null.
					if (preTag.equals("LiveId")) {
						liveVideoInfo.setLiveId(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("LivePic")) {
						liveVideoInfo.setLivePic(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("LiveTitle")) {
						liveVideoInfo.setLiveTitle(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("LiveTime")) {
						liveVideoInfo.setLiveTime(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("LiveUserName")) {
						liveVideoInfo.setLiveUserName(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("LiveUserId")) {
						liveVideoInfo.setLiveUserId(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("recCount")) {
						liveVideoInfo.setRecCount(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("currentPage")) {
						// parseInt throws on blank or non-numeric text, which sends the whole call
						// to the catch block, and the method returns null.
						liveVideoInfo.setCurrentPage(Integer.parseInt(xmlparser
								.getText()));
						preTag = "";
					} else if (preTag.equals("pageCount")) {
						liveVideoInfo.setPageCount(Integer.parseInt(xmlparser
								.getText()));
						preTag = "";
					}
					break;
				}
				evtType = xmlparser.next();
			}

			return liveVideoInfos;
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
