/*
 * Turns an XML string into a list of AdInfo objects in one pull-parser pass. Each DataInfo start
 * tag opens a new AdInfo, the text of the Image and Titile elements that follow is copied into it,
 * and the DataInfo end tag appends it to the list.
 */
package tv.drarazo.LiveStores.Util.Xml;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import tv.drarazo.LiveStores.Entity.AdInfo;

public class AdListHandler {
    /**
     * Returns an empty list when the input holds no DataInfo element and null when parsing throws,
     * so callers must tell these two cases apart.
     */
    public static ArrayList<AdInfo> GetAdListForXml(String inString) {
        try {
            XmlPullParser xmlparser = Xml.newPullParser();
            xmlparser.setInput(new StringReader(inString));
            int event = xmlparser.getEventType();
            String preTag = "";
            AdInfo adInfo = null;
            ArrayList<AdInfo> adinfoList = new ArrayList<AdInfo>();

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        preTag = xmlparser.getName();
                        if (preTag.equals("DataInfo")) {
                            adInfo = new AdInfo();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if (preTag.equals("Image")) {
                            adInfo.setAdImage(xmlparser.getText());
                            // Clearing the tag keeps the whitespace text after the closing Image
                            // tag from overwriting the value just stored.
                            preTag = "";
                        } else if (preTag.equals("Titile")) {
                            adInfo.setAdTitle(xmlparser.getText());
                            preTag = "";
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endtag = xmlparser.getName();
                        if (endtag.equals("DataInfo")) {
                            adinfoList.add(adInfo);
                        }
                        break;
                }
                event = xmlparser.next();
            }
            return adinfoList;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
