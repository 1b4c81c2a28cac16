/*
 * Turns an XML string of product comments into a list of ProductCommentsInfo objects in document
 * order: each DataInfo start tag opens a new object, text of CommentId, CommentDesc, CommentTime,
 * UserName and UserHead is copied into it, and the DataInfo end tag appends it.
 */
package tv.drarazo.LiveStores.Util.Xml;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import tv.drarazo.LiveStores.Entity.ProductCommentsInfo;

public class ProductCommentHandler {
    /**
     * An input without DataInfo gives an empty list; a parse exception prints the stack trace and
     * gives null. For example, three DataInfo blocks yield a list of size 3.
     */
    public static ArrayList<ProductCommentsInfo> GetProductCommentsInfoForXml(String inString) {
        try {
            XmlPullParser xmlparser = Xml.newPullParser();
            xmlparser.setInput(new StringReader(inString));
            int event = xmlparser.getEventType();
            String preTag = "";
            ProductCommentsInfo productCommentsInfo = null;
            ArrayList<ProductCommentsInfo> productCommentsInfos = new ArrayList<ProductCommentsInfo>();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                       preTag = xmlparser.getName();
                       if(preTag.equals("DataInfo")){
                           productCommentsInfo = new ProductCommentsInfo();
                       }
                        break;
                    case XmlPullParser.TEXT:
                       // Tags are matched only by the last opened name, so a CommentId before the
                       // first DataInfo would reach a null object and end the parse with null.
                       if(preTag.equals("CommentId")){
                            productCommentsInfo.setCommentId(xmlparser.getText());
                           // Clearing preTag stops the whitespace text after the closing tag from
                           // replacing the value just read.
                           preTag = "";
                       }else if(preTag.equals("CommentDesc")){
                           productCommentsInfo.setCommentDesc(xmlparser.getText());
                           preTag = "";
                       }else if(preTag.equals("CommentTime")){
                           productCommentsInfo.setCommentTime(xmlparser.getText());
                           preTag = "";
                       }else if(preTag.equals("UserName")){
                           productCommentsInfo.setUserName(xmlparser.getText());
                           preTag = "";
                       }else if(preTag.equals("UserHead")){
                           productCommentsInfo.setUserHead(xmlparser.getText());
                           preTag = "";
                       }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlparser.getName().equals("DataInfo")) {
                            productCommentsInfos.add(productCommentsInfo);
                        }
                        break;
                }
                event = xmlparser.next();
            }
            return productCommentsInfos;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
