/*
 * Builds a list of LiveVideoInfo records from an XML string in one pass of Android's pull parser.
 * A DataInfo start tag begins a record, the text after each recognised child tag goes to the
 * matching setter, and the record joins the list when DataInfo closes. nodeTitle holds the last
 * opened tag name between events and is cleared after its text is stored. On any exception the
 * trace is printed and null is returned.
 */
package tv.drarazo.LiveStores.Util.Xml;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import tv.drarazo.LiveStores.Entity.LiveVideoInfo;

/**
 * 获取直播点播视频内容
 */
public class LiveVideoListHandler {
    /**
     * Returns an empty list for input with no DataInfo element. Any failure returns null,
     * including a recognised field tag met before the first DataInfo.
     */
    public static ArrayList<LiveVideoInfo> GetLiveVideoInfoForXml(String inString) {
        try {
            // 新建解析器
            XmlPullParser xmlparser = Xml.newPullParser();
            // 设置输入的xml数据   对应实体成员变量
            xmlparser.setInput(new StringReader(inString));

            // 进行解析
            int event = xmlparser.getEventType();

            // 节点头
            String nodeTitle = "";
            ArrayList<LiveVideoInfo> liveVideoInfos = new ArrayList<LiveVideoInfo>();
            LiveVideoInfo liveVideoInfo = null;
            while (event != XmlPullParser.END_DOCUMENT) {

                switch (event) {
                    // 开始
                    case XmlPullParser.START_TAG:
                        nodeTitle = xmlparser.getName();
                        if (nodeTitle.equals("DataInfo")) {
                            liveVideoInfo = new LiveVideoInfo();
                        }
                        break;
                    // 结束
                    case XmlPullParser.END_TAG:
                        // The record is appended at its closing tag. The same reference stays in
                        // liveVideoInfo until the next DataInfo start replaces it.
                        if (xmlparser.getName().equals("DataInfo")) {
                            liveVideoInfos.add(liveVideoInfo);
                        }
                        break;
                    // 文本内容
                    case XmlPullParser.TEXT:
                        // 得到这个属性下面的属性值
                        if (nodeTitle.equals("LiveId")) {
                            liveVideoInfo.setLiveId(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("LivePic")) {
                            liveVideoInfo.setLivePic(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("LiveTitle")) {
                            liveVideoInfo.setLiveTitle(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("LiveTime")) {
                            liveVideoInfo.setLiveTime(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("LiveUserName")) {
                            liveVideoInfo.setLiveUserName(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("LiveUserId")) {
                            liveVideoInfo.setLiveUserId(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("recCount")) {
                            // recCount is kept as text, while pageCount just below is parsed to an
                            // int, so only pageCount can make the whole call fail. Text "12"
                            // becomes 12, but text "n/a" throws NumberFormatException and the
                            // method returns null.
                            liveVideoInfo.setRecCount(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("pageCount")) {
                            liveVideoInfo.setPageCount(Integer.parseInt(xmlparser.getText()));
                            nodeTitle = "";
                        } else if (nodeTitle.equals("ClipId")) {
                            liveVideoInfo.setClipId(xmlparser.getText());
                            nodeTitle = "";
                        }

                        break;
                    default:
                        break;
                }
                event = xmlparser.next();
            }
            return liveVideoInfos;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
