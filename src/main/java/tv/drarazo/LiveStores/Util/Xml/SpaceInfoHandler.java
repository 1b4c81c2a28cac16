/*
 * Reads space-related XML responses with one pull-parser pattern. The last start tag name decides
 * which field the next text event fills, and the name is then cleared so each tag is used for one
 * text event. One method checks the response status. The other two build a SpaceInfo from a
 * DataInfo element and differ in tag names and fields. Exceptions are printed and end in false or
 * null.
 */
package tv.drarazo.LiveStores.Util.Xml;

import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

import tv.drarazo.LiveStores.Entity.SpaceInfo;

public class SpaceInfoHandler {

	public static boolean resolveBase(String inString) {
		// Returns true only when the text of Error_Id is exactly 00. For example, 00 gives true,
		// while 01, a missing Error_Id or a parse exception gives false.
		try {

			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));

			int evtType = xmlparser.getEventType();

			String currentTag = "";

			String Error_Id = "";

			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {

				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:

					currentTag = xmlparser.getName();

					if (currentTag.equals("Head")) {

					} else if (currentTag.equals("DataInfo")) {

					}

					break;

				case XmlPullParser.END_TAG:

					String endName = xmlparser.getName();

					if (endName.equals("Head")) {

					} else if (endName.equals("DataInfo")) {

					}

					break;

				case XmlPullParser.TEXT:

					if (currentTag.equals("Error_Id")) {
						// The value is raw, untrimmed text, so whitespace around it inside the
						// element makes the comparison below fail.
						Error_Id = xmlparser.getText();
						currentTag = "";
					} else if (currentTag.equals("Error_Desc")) {
						xmlparser.getText();
						currentTag = "";

					}
					break;
				}

				evtType = xmlparser.next();
			}
			if("00".equals(Error_Id))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * 获取Xml字符串属性
	 */
	public static SpaceInfo SpaceInfoForXml(String inString) {

		// Uses capitalised tag names such as SpaceId and SpaceHead. Text for any of them before
		// DataInfo opens throws, and the method returns null.
		try {

			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));

			int evtType = xmlparser.getEventType();
			String currentTag = "";
			SpaceInfo spaceInfo = null;

			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {

				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:

					currentTag = xmlparser.getName();

					if (currentTag.equals("DataInfo")) {
						// Only one record is kept; a second DataInfo replaces the first with a new
						// empty object.
						spaceInfo = new SpaceInfo();
					}

					break;

				case XmlPullParser.END_TAG:

					xmlparser.getName();

					break;

				case XmlPullParser.TEXT:

					if (currentTag.equals("SpaceId")) {
						spaceInfo.setSpaceId(xmlparser.getText());
						currentTag = "";
					} else if (currentTag.equals("SpaceName")) {
						spaceInfo.setSpaceName(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("SpacePayType")) {
						spaceInfo.setSpacePayType(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("SpaceInfo")) {
						spaceInfo.setSpaceInfo(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("SpaceCategoryDesc")) {
						spaceInfo.setSpaceCategoryDesc(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("SpaceHead")) {

						spaceInfo.setSpaceHead(xmlparser.getText());
						currentTag = "";

					}
					break;
				}

				evtType = xmlparser.next();
			}

			// This is null when the response has no DataInfo element.
			return spaceInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	public static SpaceInfo resolveApplyInfo(String inString) {
		// Same flow as SpaceInfoForXml, but with lower-camel tag names and the applicant fields.
		// Here spaceHeadPic fills the same head field that SpaceHead fills there.
		try {

			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));

			int evtType = xmlparser.getEventType();
			String currentTag = "";
			SpaceInfo spaceInfo = null;

			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {

				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:

					currentTag = xmlparser.getName();

					if (currentTag.equals("DataInfo")) {
						spaceInfo = new SpaceInfo();
					}

					break;

				case XmlPullParser.END_TAG:

					xmlparser.getName();

					break;

				case XmlPullParser.TEXT:

					// Tag matching is case-sensitive, so spaceId here and SpaceId in
					// SpaceInfoForXml are distinct elements.
					if (currentTag.equals("spaceId")) {
						spaceInfo.setSpaceId(xmlparser.getText());
						currentTag = "";
					} else if (currentTag.equals("realName")) {
						spaceInfo.setRealName(xmlparser.getText());
						currentTag = "";
					} else if (currentTag.equals("spaceType")) {
						spaceInfo.setSpaceType(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("spaceInfo")) {
						spaceInfo.setSpaceInfo(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("spacePhone")) {
						spaceInfo.setSpacePhone(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("spaceAddress")) {
						spaceInfo.setSpaceAddress(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("IDCardNumber")) {
						spaceInfo.setIDCardNumber(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("cardFrontPic")) {
						spaceInfo.setCardFrontPic(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("cardBackPic")) {
						spaceInfo.setCardBackPic(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("spaceHeadPic")) {

						spaceInfo.setSpaceHead(xmlparser.getText());
						currentTag = "";

					}
					break;
				}

				evtType = xmlparser.next();
			}

			// This is null when the response has no DataInfo element.
			return spaceInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}
}
