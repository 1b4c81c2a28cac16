/*
 * Turns an XML list of audience entries into LiveAudienceInfo objects with one pass of Android's
 * pull parser. The record element here is AudienceInfo rather than DataInfo. Its start tag creates
 * an object, the text after each of ten known child tags goes to the matching setter, and its end
 * tag appends the object to the list. nodeTitle carries the last opened tag name to the next text
 * event and is reset once a value is stored. Exceptions are printed and turn the result into null.
 */
package tv.drarazo.LiveStores.Util.Xml;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import tv.drarazo.LiveStores.Entity.LiveAudienceInfo;

/**
 * 解析空间用户列表
 */
public class SpaceAudienceHandler {
    /**
     * Returns an empty list when no AudienceInfo element exists and null when parsing fails, so
     * callers can tell an empty audience from a failed parse. Enclosing elements with other names
     * are not matched and add no records.
     */
    public static ArrayList<LiveAudienceInfo> GetSpaceAudienceInfos(String inString) {
        try {
            // 新建解析器
            XmlPullParser xmlparser = Xml.newPullParser();
            // 设置输入的xml数据   对应实体成员变量
            xmlparser.setInput(new StringReader(inString));

            // 进行解析
            int event = xmlparser.getEventType();

            // 节点头
            String nodeTitle = "";
            ArrayList<LiveAudienceInfo> infoList = new ArrayList<LiveAudienceInfo>();
            // Null before the first AudienceInfo opens. A recognised field tag there makes its
            // setter throw, and the method returns null.
            LiveAudienceInfo liveAudienceInfo = null;
            // 文档末尾
            while (event != XmlPullParser.END_DOCUMENT) {

                switch (event) {
                    // 开始
                    case XmlPullParser.START_TAG:
                        nodeTitle = xmlparser.getName();
                        if (nodeTitle.equals("AudienceInfo")) {
                            liveAudienceInfo = new LiveAudienceInfo();
                        }
                        break;
                    // 结束
                    case XmlPullParser.END_TAG:
                        if (xmlparser.getName().equals("AudienceInfo")) {
                            // Entries keep document order: for AudienceInfo elements A then B, the
                            // list is [A, B].
                            infoList.add(liveAudienceInfo);
                        }
                        break;
                    // 文本内容
                    case XmlPullParser.TEXT:
                        // 得到这个属性下面的属性值
                        if (nodeTitle.equals("AudienceId")) {
                            liveAudienceInfo.setAudienceId(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("AudienceName")) {
                            liveAudienceInfo.setAudienceName(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("AudienceHead")) {
                            liveAudienceInfo.setAudienceHead(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("AudienceSignature")) {
                            liveAudienceInfo.setAudienceSignature(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("AudienceLevel")) {
                            liveAudienceInfo.setAudienceLevel(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("AudienceFaceLevel")) {
                            liveAudienceInfo.setAudienceFaceLevel(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("AudienceIsFocus")) {
                            // Values such as AudienceIsFocus, AudienceFans and AudienceLiveNumber
                            // are stored as raw strings. Nothing in this method parses them, so
                            // non-numeric text cannot make the call fail.
                            liveAudienceInfo.setAudienceIsFocus(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("AudienceFans")) {
                            liveAudienceInfo.setAudienceFans(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("AudienceFocus")) {
                            liveAudienceInfo.setAudienceFocus(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("AudienceLiveNumber")) {
                            liveAudienceInfo.setAudienceLiveNumber(xmlparser.getText());
                            nodeTitle = "";
                        }
                        break;
                    default:
                        break;
                }
                event = xmlparser.next();
            }
            return infoList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
