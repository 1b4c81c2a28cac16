/*
 * Reads only the Head section of a server response into a HeadInfo using Android's pull parser,
 * ignoring other content such as DataInfo. Opening Head creates the object. Text that follows an
 * Error_Id or Error_Desc tag is stored as a string, and nodeTitle is cleared after each stored
 * value.
 */
package tv.drarazo.LiveStores.Util.Xml;

import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

import tv.drarazo.LiveStores.Entity.HeadInfo;

/**
 * 解析服务端响应
 */
public class ServerResponseHandler {
    /**
     * Yields null when the input has no Head element or cannot be parsed; the caught exception is
     * only printed. The error id stays a string, so this method does not check that it is numeric.
     * If Head appears more than once, the object from the last one is returned.
     */
    public static HeadInfo HeadInfoForXml(String inString) {
        try {
            // 新建解析器
            XmlPullParser xmlparser = Xml.newPullParser();
            // 设置输入的xml数据   对应实体成员变量
            xmlparser.setInput(new StringReader(inString));

            // 进行解析
            int event = xmlparser.getEventType();

            // 节点头
            String nodeTitle = "";
            // 头部数据
            HeadInfo headInfo = null;
            // 文档末尾
            while (event != XmlPullParser.END_DOCUMENT) {

                switch (event) {
                    // 开始
                    case XmlPullParser.START_TAG:
                        nodeTitle = xmlparser.getName();
                        if (nodeTitle.equals("Head")) {
                            headInfo = new HeadInfo();
                        }
                        break;
                    // 结束
                    case XmlPullParser.END_TAG:
                        xmlparser.getName();
                        break;
                    // 文本内容
                    case XmlPullParser.TEXT:
                        // 得到这个属性下面的属性值
                        if (nodeTitle.equals("Error_Id")) {
                            headInfo.setError_Id(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("Error_Desc")) {
                            headInfo.setError_Desc(xmlparser.getText());
                            nodeTitle = "";
                        }
                        break;
                    default:
                        break;
                }
                event = xmlparser.next();
            }
            return headInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
