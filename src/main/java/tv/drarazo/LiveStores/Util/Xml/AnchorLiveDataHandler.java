package tv.drarazo.LiveStores.Util.Xml;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import tv.drarazo.LiveStores.Entity.LiveVideoInfo;

public class AnchorLiveDataHandler {

	/**
	 * Builds one LiveVideoInfo per VodInfo element, in document order. Any exception, including a
	 * non-numeric currentPage or pageCount, makes the whole call return null.
	 */
	public static ArrayList<LiveVideoInfo> GetLiveVideoInfoForXml(
			String inString) {
		try {
			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));
			int evtType = xmlparser.getEventType();
			String preTag = "";
			LiveVideoInfo liveInfo = null;

			ArrayList<LiveVideoInfo> liveInfoList = new ArrayList<LiveVideoInfo>();

			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_TAG:
					String tag = xmlparser.getName();
					// preTag assigns the next TEXT event to this tag's field. It is cleared after
					// use so whitespace between elements is not taken as a value.
					preTag = tag;
					if (tag.equals("VodInfo")) {
						liveInfo = new LiveVideoInfo();
					}

					break;
				case XmlPullParser.END_TAG:
					if (xmlparser.getName().equals("VodInfo")) {
						liveInfoList.add(liveInfo);
					}
					break;
				case XmlPullParser.TEXT:
					// Text in a known child tag before any VodInfo has opened throws on the null
					// liveInfo, and the whole call returns null.
					if (preTag.equals("LiveId")) {
						liveInfo.setLiveId(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("LivePic")) {
						liveInfo.setLivePic(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("LiveTitle")) {
						liveInfo.setLiveTitle(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("LiveTime")) {
						liveInfo.setLiveTime(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("LiveUserName")) {
						liveInfo.setLiveUserName(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("LiveUserId")) {
						liveInfo.setLiveUserId(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("recCount")) {
						liveInfo.setRecCount(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("currentPage")) {
						liveInfo.setCurrentPage(Integer.parseInt(xmlparser
								.getText()));
						preTag = "";
					} else if (preTag.equals("pageCount")) {
						liveInfo.setPageCount(Integer.parseInt(xmlparser
								.getText()));
						preTag = "";
					}
					break;
				}
				evtType = xmlparser.next();
			}

			return liveInfoList;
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
