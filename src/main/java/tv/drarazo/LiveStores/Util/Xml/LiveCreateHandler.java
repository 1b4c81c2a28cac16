/*
 * Parses two kinds of server XML replies with the pull parser, each in one forward pass that
 * remembers only the name of the latest start tag. resolveUploadLiveCover builds a LiveCoverInfo
 * holding a HeadInfo with error fields and a Pic_Url value, while resolveUserSpaceInfo fills one
 * LiveUserSpaceInfo from the elements after a DataInfo tag. Both print the stack trace and return
 * null if parsing throws.
 */
package tv.drarazo.LiveStores.Util.Xml;

import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

import tv.drarazo.LiveStores.Entity.HeadInfo;
import tv.drarazo.LiveStores.Entity.LiveCoverInfo;
import tv.drarazo.LiveStores.Entity.LiveUserSpaceInfo;

// 创建直播
public class LiveCreateHandler {
    /**
     * The result object exists from the start, so a reply with no Head still yields a
     * LiveCoverInfo, with only the fields whose tags appeared set.
     */
    public static LiveCoverInfo resolveUploadLiveCover(String inString) {
        try {
            XmlPullParser xmlparser = Xml.newPullParser();
            xmlparser.setInput(new StringReader(inString));
            int event = xmlparser.getEventType();
            String preTag = "";
            String endtag = "";
            HeadInfo headInfo = null;
            LiveCoverInfo liveCoverInfo = new LiveCoverInfo();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        preTag = xmlparser.getName();
                        if (preTag.equals("Head")) {
                            headInfo = new HeadInfo();
                        } else if (preTag.equals("DataInfo")) {

                        }
                        break;
                    case XmlPullParser.END_TAG:
                        endtag = xmlparser.getName();
                        if (endtag.equals("Head")) {
                            // The HeadInfo is attached at the closing Head tag; if several Head
                            // elements appear, each start tag replaces headInfo and the last one
                            // closed is the one kept.
                            liveCoverInfo.setHeadInfo(headInfo);
                        }else if (endtag.equals("DataInfo")) {
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Error_Id or Error_Desc text before any Head start tag would call a
                        // setter on a null headInfo; the exception is caught and the method
                        // returns null.
                        if (preTag.equals("Error_Id")) {
                            headInfo.setError_Id(xmlparser.getText());
                            // Resetting the tag stops the whitespace text that the parser reports
                            // after the closing tag from being stored in place of the value.
                            preTag = "";
                        } else if (preTag.equals("Error_Desc")) {
                            headInfo.setError_Desc(xmlparser.getText());
                            preTag = "";
                        }else if(preTag.equals("Pic_Url")){
                            // Pic_Url is stored straight on the result, whether or not it sits
                            // inside Head.
                            liveCoverInfo.setPicUrl(xmlparser.getText());
                            preTag = "";
                        }
                        break;


                }
                event = xmlparser.next();
            }
            return liveCoverInfo;


        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when no DataInfo element is present or parsing fails; if several DataInfo
     * elements appear, each start tag replaces the object, so only the last one's fields are
     * returned.
     */
    public static LiveUserSpaceInfo resolveUserSpaceInfo(String inString) {
        try {
            XmlPullParser xmlparser = Xml.newPullParser();
            xmlparser.setInput(new StringReader(inString));
            int event = xmlparser.getEventType();
            String preTag = "";
            String endtag = "";
            LiveUserSpaceInfo liveUserSpaceInfo = null;
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        preTag = xmlparser.getName();
                        if (preTag.equals("DataInfo")) {
                            liveUserSpaceInfo = new LiveUserSpaceInfo();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        endtag = xmlparser.getName();
                        if (endtag.equals("DataInfo")) {

                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Field tags are matched by name alone, so a UserId appearing before any
                        // DataInfo would reach a null object, and the caught exception makes the
                        // method return null.
                        if (preTag.equals("UserId")) {
                            liveUserSpaceInfo.setUserId(xmlparser.getText());
                            preTag = "";
                        } else if (preTag.equals("UserName")) {
                            liveUserSpaceInfo.setUserName(xmlparser.getText());
                            preTag = "";
                        } else if (preTag.equals("UserSignature")) {
                            liveUserSpaceInfo.setUserSignature(xmlparser.getText());
                            preTag = "";
                        }else if (preTag.equals("UserLevel")) {
                            liveUserSpaceInfo.setUserLevel(xmlparser.getText());
                            preTag = "";
                        }else if (preTag.equals("UserHeadPic")) {
                            liveUserSpaceInfo.setUserHeadPic(xmlparser.getText());
                            preTag = "";
                        }else if (preTag.equals("UserSpaceId")) {
                            liveUserSpaceInfo.setUserSpaceId(xmlparser.getText());
                            preTag = "";
                        }else if (preTag.equals("FaceLevel")) {
                            liveUserSpaceInfo.setFaceLevel(xmlparser.getText());
                            preTag = "";
                        }else if (preTag.equals("SpaceName")) {
                            liveUserSpaceInfo.setSpaceName(xmlparser.getText());
                            preTag = "";
                        }else if (preTag.equals("SpaceHeadPic")) {
                            liveUserSpaceInfo.setSpaceHeadPic(xmlparser.getText());
                            preTag = "";
                        }else if (preTag.equals("LiveId")) {
                            liveUserSpaceInfo.setLiveId(xmlparser.getText());
                            preTag = "";
                        }
                        break;


                }
                event = xmlparser.next();
            }
            return liveUserSpaceInfo;


        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
