/*
 * Parses two kinds of XML response string with Android's pull parser, each in its own static
 * method that walks the events once to the end of the document. Both create a fresh entity when a
 * DataInfo element opens. Both route the text after each known child tag to a setter, using
 * nodeTitle to remember the last opened tag and clearing it once a value is stored.
 * GetLivePlayInfoForXml collects every DataInfo but returns the first, while GetLiveUserSpaceInfo
 * keeps one object that each new DataInfo replaces. Both print any exception and return null.
 */
package tv.drarazo.LiveStores.Util.Xml;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import tv.drarazo.LiveStores.Entity.LivePlayInfo;
import tv.drarazo.LiveStores.Entity.LiveUserSpaceInfo;

/**
 * 查询直播播放详情
 */
public class LivePlayHandler {
    /**
     * Returns the first DataInfo record in document order. With no DataInfo in the input, get(0)
     * throws IndexOutOfBoundsException and the catch returns null. A parse error, or a field tag
     * appearing before any DataInfo, also gives null.
     */
    public static LivePlayInfo GetLivePlayInfoForXml(String inString) {
        try {
            // 新建解析器
            XmlPullParser xmlparser = Xml.newPullParser();
            // 设置输入的xml数据   对应实体成员变量
            xmlparser.setInput(new StringReader(inString));

            // 进行解析
            int event = xmlparser.getEventType();

            // 节点头
            String nodeTitle = "";
            // Every DataInfo is parsed and kept here, though only index 0 is returned. For input
            // with three DataInfo elements, the second and third are built and then dropped.
            ArrayList<LivePlayInfo> livePlayInfos = new ArrayList<LivePlayInfo>();
            LivePlayInfo livePlayInfo = null;
            // 文档末尾
            while (event != XmlPullParser.END_DOCUMENT) {

                switch (event) {
                    // 开始
                    case XmlPullParser.START_TAG:
                        // The end-tag case below leaves nodeTitle unchanged. It is reset only
                        // after a text value is stored, so a tag that opens with no text keeps its
                        // name until the next tag opens.
                        nodeTitle = xmlparser.getName();
                        if (nodeTitle.equals("DataInfo")) {
                            livePlayInfo = new LivePlayInfo();
                        }
                        break;
                    // 结束
                    case XmlPullParser.END_TAG:
                        if (xmlparser.getName().equals("DataInfo")) {
                            // A record joins the list only at its closing tag, so a DataInfo whose
                            // end tag is never reached adds nothing.
                            livePlayInfos.add(livePlayInfo);
                        }
                        break;
                    // 文本内容
                    case XmlPullParser.TEXT:
                        // 得到这个属性下面的属性值
                        if (nodeTitle.equals("PlayUrl")) {
                            // Each value is stored as the raw string from getText, without
                            // trimming or conversion. Counters such as ViewerCount stay strings,
                            // and no NumberFormatException can arise in this method.
                            livePlayInfo.setPlayUrl(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("ProviderPic")) {
                            livePlayInfo.setProviderPic(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("ProviderName")) {
                            livePlayInfo.setProviderName(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("ProviderPos")) {
                            livePlayInfo.setProviderPos(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("ViewerCount")) {
                            livePlayInfo.setViewerCount(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("ChannelName")){
                            livePlayInfo.setChannelName(xmlparser.getText());
                            nodeTitle = "";
                        }
                        break;
                    default:
                        break;
                }
                event = xmlparser.next();
            }
            return livePlayInfos.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the object built from the last DataInfo element that opened, or null when none opens
     * or parsing fails. Each DataInfo start replaces the object instead of adding to a list. With
     * two DataInfo elements, the returned object holds only fields set after the second one
     * opened.
     */
    public static LiveUserSpaceInfo GetLiveUserSpaceInfo(String inString){
        try {
            // 新建解析器
            XmlPullParser xmlparser = Xml.newPullParser();
            // 设置输入的xml数据   对应实体成员变量
            xmlparser.setInput(new StringReader(inString));

            // 进行解析
            int event = xmlparser.getEventType();

            // 节点头
            String nodeTitle = "";
            // Null until a DataInfo opens. Text under a recognised tag before then throws a
            // NullPointerException, and the method returns null.
            LiveUserSpaceInfo liveUserSpaceInfo = null;
            // 文档末尾
            while (event != XmlPullParser.END_DOCUMENT) {

                switch (event) {
                    // 开始
                    case XmlPullParser.START_TAG:
                        nodeTitle = xmlparser.getName();
                        if (nodeTitle.equals("DataInfo")) {
                            liveUserSpaceInfo = new LiveUserSpaceInfo();
                        }
                        break;
                    // 结束
                    case XmlPullParser.END_TAG:
                        xmlparser.getName();
                        break;
                    // 文本内容
                    case XmlPullParser.TEXT:
                        // 得到这个属性下面的属性值
                        if (nodeTitle.equals("UserId")) {
                            // All thirteen fields are kept as the strings getText returns. None is
                            // converted to a number, so malformed numeric text cannot make this
                            // method fail.
                            liveUserSpaceInfo.setUserId(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("UserName")) {
                            liveUserSpaceInfo.setUserName(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("UserSignature")) {
                            liveUserSpaceInfo.setUserSignature(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("UserLevel")) {
                            liveUserSpaceInfo.setUserLevel(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("UserHeadPic")) {
                            liveUserSpaceInfo.setUserHeadPic(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("UserSpaceId")) {
                            liveUserSpaceInfo.setUserSpaceId(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("FaceLevel")) {
                            liveUserSpaceInfo.setFaceLevel(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("SpaceName")){
                            liveUserSpaceInfo.setSpaceName(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("SpaceHeadPic")){
                            liveUserSpaceInfo.setSpaceHeadPic(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("LiveId")){
                            liveUserSpaceInfo.setLiveId(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("ServiceTime")){
                            liveUserSpaceInfo.setServiceTime(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("UserSend")){
                            liveUserSpaceInfo.setUserSend(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("UserReceive")){
                            liveUserSpaceInfo.setUserReceive(xmlparser.getText());
                            nodeTitle = "";
                        }
                        break;
                    default:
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
