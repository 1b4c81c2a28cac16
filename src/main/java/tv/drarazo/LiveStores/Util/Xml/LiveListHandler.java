/*
 * Turns an XML response string into a list of LiveInfo records in one forward pass of Android's
 * pull parser. Each DataInfo start tag begins a new record. The text of each recognised child
 * element goes to the matching setter, and the record is appended when DataInfo closes. nodeTitle
 * carries state between events: it holds the last opened tag name until that tag's text is used,
 * so text is routed by the tag just before it. Any exception during parsing or number conversion
 * is printed, and null is returned instead of a partial list.
 */
package tv.drarazo.LiveStores.Util.Xml;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import tv.drarazo.LiveStores.Entity.LiveInfo;

/**
 * 获取当前正在播放的直播列表
 */
public class LiveListHandler {
    /**
     * Returns an empty list when the input is well formed but has no DataInfo element, and null
     * when parsing fails, so callers must handle both. Tag names are matched exactly and
     * case-sensitively, so currentPage and pageCount must keep their lower-case first letter.
     */
    public static ArrayList<LiveInfo> GetLiveListForXml(String inString) {
        try {
            // 新建解析器
            XmlPullParser xmlparser = Xml.newPullParser();
            // 设置输入的xml数据   对应实体成员变量
            xmlparser.setInput(new StringReader(inString));

            // 进行解析
            int event = xmlparser.getEventType();

            // 节点头
            String nodeTitle = "";
            ArrayList<LiveInfo> liveInfoList = new ArrayList<LiveInfo>();
            // Null until the first DataInfo opens. If a recognised field element appears before
            // that, its setter call throws a NullPointerException, and the catch turns the whole
            // result into null.
            LiveInfo liveInfo = null;
            // 文档末尾
            while (event != XmlPullParser.END_DOCUMENT) {

                switch (event) {
                    // 开始
                    case XmlPullParser.START_TAG:
                        // The last opened tag name decides where the next text goes. It is cleared
                        // once a value is stored or its element ends, so whitespace between later
                        // tags is not written into the same field.
                        nodeTitle = xmlparser.getName();
                        if (nodeTitle.equals("DataInfo")) {
                            liveInfo = new LiveInfo();
                        }
                        break;
                    // 结束
                    case XmlPullParser.END_TAG:
                        nodeTitle = "";
                        if (xmlparser.getName().equals("DataInfo")) {
                            // The object stays in liveInfo after it is added and is replaced only
                            // when the next DataInfo opens. A recognised field tag that appears
                            // after this closing tag but before the next DataInfo therefore writes
                            // into the record already in the list.
                            liveInfoList.add(liveInfo);
                        }
                        break;
                    // 文本内容
                    case XmlPullParser.TEXT:
                        // 得到这个属性下面的属性值
                        if (nodeTitle.equals("LiveId")) {
                            // An element with no text, such as <LiveId/>, produces no TEXT event.
                            // Its field keeps whatever value the new LiveInfo started with.
                            liveInfo.setLiveId(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("LiveTitle")) {
                            liveInfo.setLiveTitle(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("LiveTime")) {
                            liveInfo.setLiveTime(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("UserId")) {
                            liveInfo.setUserId(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("UserName")) {
                            liveInfo.setUserName(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("UserHead")) {
                            liveInfo.setUserHead(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("UserFaceLevel")) {
                            liveInfo.setUserFaceLevel(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("SpaceId")) {
                            liveInfo.setSpaceId(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("SpaceName")) {
                            liveInfo.setSpaceName(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("SpaceHead")) {
                            liveInfo.setSpaceHead(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("LivePic")) {
                            liveInfo.setLivePic(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("UserAddress")) {
                            liveInfo.setUserAddress(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("LiveOnlineCount")) {
                            liveInfo.setLiveOnlineCount(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("IsFocus")) {
                            liveInfo.setIsFocus(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("IsLive")) {
                            liveInfo.setIsLive(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("currentPage")) {
                            // Page numbers go through Integer.parseInt. Text "3" gives 3, but text
                            // such as "3 " or "x" throws NumberFormatException, and the catch then
                            // makes the whole list call return null.
                            liveInfo.setCurrentPage(Integer.parseInt(xmlparser.getText()));
                            nodeTitle = "";
                        } else if (nodeTitle.equals("pageCount")) {
                            liveInfo.setPageCount(Integer.parseInt(xmlparser.getText()));
                            nodeTitle = "";
                        }

                        break;
                    default:
                        break;
                }
                // The loop advances at its end, so the first event from getEventType,
                // START_DOCUMENT, falls to the default branch before any tag is handled.
                event = xmlparser.next();
            }
            return liveInfoList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception. printStackTrace writes the trace to standard error, and
        // no partially built list is returned.
        return null;
    }
}
