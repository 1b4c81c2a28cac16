/*
 * Parses paged XML lists of user relations into ArrayLists of UserFansInfo, one entry per DataInfo
 * element. Both methods walk pull-parser events the same way: a DataInfo start tag creates a fresh
 * object, a text event is routed by the last start tag's name to a setter, and the DataInfo end
 * tag appends the object. They differ in the tag names they map: the focus variant reads the
 * subscribed user's head URL, signature, level and sex, while the fans variant reads the plain
 * user* tags and IsFocus. Any exception discards the list and returns null.
 */
package tv.drarazo.LiveStores.Util.Xml;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import tv.drarazo.LiveStores.Entity.UserFansInfo;

public class UserFansInfoHandler {

	/**
	 * Id, level and paging values go through Integer.parseInt, so text such as "12a" or a blank
	 * value throws NumberFormatException and the whole call returns null rather than a partial
	 * list.
	 */
	public static ArrayList<UserFansInfo> GetUserFocusInfoForXml(String inString) {
		try {
			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));
			int event = xmlparser.getEventType();
			ArrayList<UserFansInfo> fansInfos = new ArrayList<UserFansInfo>();
			UserFansInfo fansInfo = null;
			String nodeValue = "";
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:

					break;

				case XmlPullParser.START_TAG:
					nodeValue = xmlparser.getName();
					if (nodeValue.equals("DataInfo")) {
						fansInfo = new UserFansInfo();
						
					}
					break;
				// The object is appended only at its end tag, but fansInfo keeps pointing at it,
				// so paging tags such as currentPage that follow the last DataInfo still set
				// fields on the last list entry.
				case XmlPullParser.END_TAG:
					if (xmlparser.getName().equals("DataInfo")) {
						fansInfos.add(fansInfo);
					}
					break;
				// The tag name is not cleared at end tags here, so a text event after an empty
				// known element, as in <userName/> followed by a newline, is stored under that
				// element's name.
				case XmlPullParser.TEXT:					
					if (nodeValue.equals("userName")) {
						fansInfo.setUserName(xmlparser.getText());
						nodeValue = "";
					} else if (nodeValue.equals("userId")) {
						fansInfo.setUserId(Integer.parseInt(xmlparser.getText()));
						nodeValue = "";
					} 
					else if (nodeValue.equals("subscribedUserName")) {
						fansInfo.setSubscribedUserName(xmlparser.getText());
						nodeValue = "";
					} 
					else if (nodeValue.equals("subscribedUserId")) {
						fansInfo.setSubscribedUserId(Integer.parseInt(xmlparser.getText()));
						nodeValue = "";
					} 
					else if (nodeValue.equals("subscribedUserHeadUrl")) {
						fansInfo.setUserHeadUrl(xmlparser.getText());
						nodeValue = "";
					} 
					else if(nodeValue.equals("subscribedUserSignature")){
						fansInfo.setUserSignature(xmlparser.getText());
						nodeValue ="";
					}
					else if (nodeValue.equals("subscribedUserLevel")) {
						fansInfo.setUserLevel(Integer.parseInt(xmlparser.getText()));
						nodeValue = "";
					} 
					else if (nodeValue.equals("subscribedUserSex")) {
						fansInfo.setSex(xmlparser.getText());
						nodeValue = "";
					} 
					else if (nodeValue.equals("currentPage")) {
						fansInfo.setCurrentPage(Integer.parseInt(xmlparser.getText()));
						nodeValue = "";
					} else if (nodeValue.equals("pageCount")) {
						fansInfo.setPageCount(Integer.parseInt(xmlparser.getText()));
						nodeValue = "";
					}else if(nodeValue.equals("recCount")){
						fansInfo.setRecCount(xmlparser.getText());
						nodeValue="";
					}
					break;
				}
				event = xmlparser.next();
			}
			// Input with no DataInfo element yields an empty list, not null.
			return fansInfos;
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception ex) {
			}
		}
		return null;
	
	}

	/**
	 * Same event loop as GetUserFocusInfoForXml, but head URL, signature, level and sex come from
	 * the user* tags, IsFocus is kept as text, and the subscribed user's name and id are also
	 * read.
	 */
	public static ArrayList<UserFansInfo> GetUserFansInfoForXml(String inString) {
		try {
			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));
			int event = xmlparser.getEventType();
			ArrayList<UserFansInfo> fansInfos = new ArrayList<UserFansInfo>();
			UserFansInfo fansInfo = null;
			String nodeValue = "";
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:

					break;

				case XmlPullParser.START_TAG:
					nodeValue = xmlparser.getName();
					if (nodeValue.equals("DataInfo")) {
						fansInfo = new UserFansInfo();
					}
					break;
				case XmlPullParser.END_TAG:
					if (xmlparser.getName().equals("DataInfo")) {
						fansInfos.add(fansInfo);
					}
					break;
				case XmlPullParser.TEXT:
					if (nodeValue.equals("userName")) {
						fansInfo.setUserName(xmlparser.getText());
						nodeValue = "";
					} else if (nodeValue.equals("userId")) {
						// userId, userLevel, subscribedUserId, currentPage and pageCount are
						// parsed as int; a value with spaces or outside int range throws and the
						// call yields null.
						fansInfo.setUserId(Integer.parseInt(xmlparser.getText()));
						nodeValue = "";
					} else if (nodeValue.equals("userHeadUrl")) {
						fansInfo.setUserHeadUrl(xmlparser.getText());
						nodeValue = "";
					} 
					else if(nodeValue.equals("userSignature")){
						fansInfo.setUserSignature(xmlparser.getText());
						nodeValue ="";
					}
					else if (nodeValue.equals("userLevel")) {
						fansInfo.setUserLevel(Integer.parseInt(xmlparser.getText()));
						nodeValue = "";
					} 
					else if(nodeValue.equals("IsFocus")){
						fansInfo.setIsFocus(xmlparser.getText());
						nodeValue ="";
					}
					else if (nodeValue.equals("userSex")) {
						fansInfo.setSex(xmlparser.getText());
						nodeValue = "";
					} else if (nodeValue.equals("subscribedUserName")) {
						fansInfo.setSubscribedUserName(xmlparser.getText());
						nodeValue = "";
					} else if (nodeValue.equals("subscribedUserId")) {
						fansInfo.setSubscribedUserId(Integer.parseInt(xmlparser.getText()));
						nodeValue = "";
					} else if (nodeValue.equals("currentPage")) {
						fansInfo.setCurrentPage(Integer.parseInt(xmlparser.getText()));
						nodeValue = "";
					} else if (nodeValue.equals("pageCount")) {
						fansInfo.setPageCount(Integer.parseInt(xmlparser.getText()));
						nodeValue = "";
					}
					else if(nodeValue.equals("recCount")){
						fansInfo.setRecCount(xmlparser.getText());
						nodeValue="";
					}
					break;
				}
				event = xmlparser.next();
			}
			// Empty when no DataInfo element was seen.
			return fansInfos;
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception ex) {
			}
		}
		return null;
	}
	
}
