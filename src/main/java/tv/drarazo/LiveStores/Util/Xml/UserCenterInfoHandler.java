/*
 * Turns an XML string into a single UserCenterInfo by walking pull-parser events once. A start tag
 * records its name, a text event is routed by that name to the matching setter, and an end tag
 * clears the name so text between elements is ignored. The object is created only when a DataInfo
 * start tag is seen, so fields must come after it. All values are stored as raw strings, and any
 * exception (malformed XML, null input, or a field before DataInfo) prints the stack trace and
 * returns null.
 */
package tv.drarazo.LiveStores.Util.Xml;

import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

import tv.drarazo.LiveStores.Entity.UserCenterInfo;

public class UserCenterInfoHandler {
	/**
	 * Returns null when no DataInfo element exists; with several DataInfo elements each start tag
	 * replaces the object, so only fields read after the last one survive.
	 */
	public static UserCenterInfo UserCenterInfoForXml(String inString) {
		try {
			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));
			int event = xmlparser.getEventType();
			UserCenterInfo userCenterInfo = null;
			// Name of the latest start tag, cleared at the next end tag. The next text event is
			// stored under this name.
			String nodeValue = "";
			// next() is called at the bottom of each pass, so the first event examined is the one
			// getEventType reported before any advance.
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					nodeValue = xmlparser.getName();
					if (nodeValue.equals("DataInfo")) {
						userCenterInfo = new UserCenterInfo();
					}
					break;
				case XmlPullParser.END_TAG:
					xmlparser.getName();
					// Clearing here keeps text after a closing tag, such as the newline in
					// </UserId>\n<UserName>, from being stored under the tag just closed.
					nodeValue = "";
					break;
				// Each branch clears the name after storing, so only the first text event after a
				// known tag is kept; a known tag seen before DataInfo reaches a null object and
				// throws.
				case XmlPullParser.TEXT:
					if (nodeValue.equals("UserId")) {
						userCenterInfo.setUserId(xmlparser.getText());
						nodeValue = "";
					} else if (nodeValue.equals("UserName")) {
						userCenterInfo.setUserName(xmlparser.getText());
						nodeValue = "";
					} else if (nodeValue.equals("UserSignature")) {
						userCenterInfo.setUserSignature(xmlparser.getText());
						nodeValue = "";
					} else if (nodeValue.equals("UserLevel")) {
						userCenterInfo.setUserLevel(xmlparser.getText());
						nodeValue = "";
					} else if (nodeValue.equals("UserHeadPic")) {
						userCenterInfo.setUserHeadPic(xmlparser.getText());
						nodeValue = "";
					} else if (nodeValue.equals("UserSpaceId")) {
						userCenterInfo.setUserSpaceId(xmlparser.getText());
						nodeValue = "";
					} else if (nodeValue.equals("FaceLevel")) {
						userCenterInfo.setFaceLevel(xmlparser.getText());
						nodeValue = "";
					} else if (nodeValue.equals("BuyCount")) {
						userCenterInfo.setBuyCount(xmlparser.getText());
						nodeValue = "";
					} else if (nodeValue.equals("SellCount")) {
						userCenterInfo.setSellCount(xmlparser.getText());
						nodeValue = "";
					} else if (nodeValue.equals("Fans")) {
						userCenterInfo.setFans(xmlparser.getText());
						nodeValue = "";
					} else if (nodeValue.equals("Focus")) {
						userCenterInfo.setFocus(xmlparser.getText());
						nodeValue = "";
					} else if(nodeValue.equals("IsFocus")){
						userCenterInfo.setIsFocus(xmlparser.getText());
						nodeValue = "";
					} else if (nodeValue.equals("UserSex")) {
						userCenterInfo.setUserSex(xmlparser.getText());
						nodeValue = "";
					} else if (nodeValue.equals("UserCellPhone")) {
						userCenterInfo.setUserCellPhone(xmlparser.getText());
						nodeValue = "";
					} else if (nodeValue.equals("UserAddress")) {
						userCenterInfo.setUserAddress(xmlparser.getText());
						nodeValue = "";
					} else if (nodeValue.equals("UserEmail")) {
						userCenterInfo.setUserEmail(xmlparser.getText());
						nodeValue = "";
					} else if (nodeValue.equals("VodPrivacy")) {
						userCenterInfo.setVodPrivacy(xmlparser.getText());
						nodeValue = "";
					} else if (nodeValue.equals("recCount")) {
						userCenterInfo.setRecCount(xmlparser.getText());
						nodeValue = "";
					} else if (nodeValue.equals("UserAmount")) {
						userCenterInfo.setUserAmount(xmlparser.getText());
						nodeValue = "";
					} else if (nodeValue.equals("UserSend")) {
						userCenterInfo.setUserSend(xmlparser.getText());
						nodeValue = "";
					} else if (nodeValue.equals("UserReceive")) {
						userCenterInfo.setUserReceive(xmlparser.getText());
						nodeValue = "";
					}						
					break;
				}
				event = xmlparser.next();
			}
			return userCenterInfo;
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception ex) {
			}
		}
		// Reached only after an exception; any partly filled object is discarded.
		return null;
	}
}
