/*
 * Reads a login response into one LoginInfo with two parts: a HeadInfo from the Head element and a
 * UserInfo from the DataInfo element. Each part is created when its start tag appears. It is
 * filled from the text of its child tags, which nodeTitle routes, and attached to the LoginInfo
 * when its end tag closes. Head and DataInfo may come in either order because they write to
 * separate objects. Any exception prints its trace and makes the method return null.
 */
package tv.drarazo.LiveStores.Util.Xml;

import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

import tv.drarazo.LiveStores.Entity.HeadInfo;
import tv.drarazo.LiveStores.Entity.LoginInfo;
import tv.drarazo.LiveStores.Entity.UserInfo;

/**
 * 获取登陆用户数据
 */
public class LoginHandler {
    /**
     * Error_Id and Error_Desc fill the HeadInfo, and every other recognised tag fills the
     * UserInfo. Tag matching does not check which parent element the tag sits in.
     */
    public static LoginInfo GetLoginInfoForXml(String inString) {
        try {
            // 新建解析器
            XmlPullParser xmlparser = Xml.newPullParser();
            // 设置输入的xml数据   对应实体成员变量
            xmlparser.setInput(new StringReader(inString));

            // 进行解析
            int event = xmlparser.getEventType();

            // 节点头
            String nodeTitle = "";
            // Created before parsing starts. A well-formed response without Head or DataInfo still
            // returns a LoginInfo, with that part never set by this method.
            LoginInfo loginInfo = new LoginInfo();
            // 头部数据
            HeadInfo headInfo = null;
            // 用户信息
            UserInfo userInfo = null;

            // 文档末尾
            while (event != XmlPullParser.END_DOCUMENT) {

                switch (event) {
                    // 开始
                    case XmlPullParser.START_TAG:
                        nodeTitle = xmlparser.getName();
                        if (nodeTitle.equals("Head")) {
                            headInfo = new HeadInfo();
                        } else if (nodeTitle.equals("DataInfo")) {
                            userInfo = new UserInfo();
                        }
                        break;
                    // 结束
                    case XmlPullParser.END_TAG:
                        String endTag = xmlparser.getName();
                        if (endTag.equals("Head")) {
                            // A part is attached only when its element closes, after its fields
                            // are filled. If Head appears twice, the later HeadInfo replaces the
                            // earlier one on the LoginInfo.
                            loginInfo.setHeadInfo(headInfo);
                        } else if (endTag.equals("DataInfo")) {
                            loginInfo.setUserInfo(userInfo);
                        }
                        break;
                    // 文本内容
                    case XmlPullParser.TEXT:
                        // 得到这个属性下面的属性值
                        if (nodeTitle.equals("Error_Id")) {
                            // If a field arrives before its container element has opened, headInfo
                            // or userInfo is still null. The setter then throws, and the whole
                            // call returns null.
                            headInfo.setError_Id(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("Error_Desc")) {
                            headInfo.setError_Desc(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("SessionKey")) {
                            userInfo.setSessionKey(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("UserId")) {
                            userInfo.setUserId(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("UserName")) {
                            userInfo.setUserName(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("CellPhone")) {
                            userInfo.setCellPhone(xmlparser.getText());
                            nodeTitle = "";
                        } else if (nodeTitle.equals("UserSpaceId")) {
                            // The two space ids go through Integer.parseInt. Text "105" gives 105,
                            // but text with spaces or letters throws, and the whole login result
                            // becomes null.
                            userInfo.setUserSpaceId(Integer.parseInt(xmlparser.getText()));
                            nodeTitle = "";
                        } else if (nodeTitle.equals("BindSpaceId")) {
                            userInfo.setBindSpaceId(Integer.parseInt(xmlparser.getText()));
                            nodeTitle = "";
                        } else if (nodeTitle.equals("UserHeadPic")) {
                            userInfo.setUserHeadPic(xmlparser.getText());
                            nodeTitle = "";
                        }

                        break;
                    default:
                        break;
                }
                event = xmlparser.next();
            }
            return loginInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
