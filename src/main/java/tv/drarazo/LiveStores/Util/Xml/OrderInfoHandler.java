/*
 * Parses order XML replies from a string in one pull-parser pass that remembers only the latest
 * start tag name. GetOrderInfos collects one OrderInfo per DataInfo element into a list, while
 * GetOrderInfo fills a single OrderInfo; the two read different sets of tags. Each DataInfo start
 * tag creates a fresh object, text of a known tag goes to its setter, and the tag name is then
 * cleared. Both methods print the stack trace and return null if parsing throws.
 */
package tv.drarazo.LiveStores.Util.Xml;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import tv.drarazo.LiveStores.Entity.OrderInfo;

public class OrderInfoHandler {
    /**
     * Returns an empty list if no DataInfo element appears and null on any exception. For example,
     * two DataInfo blocks with OrderId 7 and 8 yield a list of two OrderInfo objects in document
     * order with those ids.
     */
    public static ArrayList<OrderInfo> GetOrderInfos(String inString) {
        try {
            XmlPullParser xmlparser = Xml.newPullParser();
            xmlparser.setInput(new StringReader(inString));
            int event = xmlparser.getEventType();
            String preTag = "";
            OrderInfo orderInfo = null;
            ArrayList<OrderInfo> orderInfos = new ArrayList<OrderInfo>();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        // preTag holds the last opened element name, not its path, so a known tag
                        // is matched wherever it is nested.
                        preTag = xmlparser.getName();
                        if (preTag.equals("DataInfo")) {
                            orderInfo = new OrderInfo();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Text of a known tag seen before the first DataInfo start would call a
                        // setter on null; the exception ends the parse and the method returns
                        // null.
                        if (preTag.equals("OrderId")) {
                            orderInfo.setOrderId(xmlparser.getText());
                            // Clearing preTag keeps whitespace text that the parser reports after
                            // the closing tag from overwriting the value. An element with no text
                            // produces no text event, so its name stays in preTag until the next
                            // start tag and the whitespace after it is stored instead.
                            preTag = "";
                        } else if (preTag.equals("OrderNumber")) {
                            orderInfo.setOrderNumber(xmlparser.getText());
                            preTag = "";
                        } else if (preTag.equals("OrderTime")) {
                            orderInfo.setOrderTime(xmlparser.getText());
                            preTag = "";
                        } else if (preTag.equals("Statue")) {
                            orderInfo.setStatue(xmlparser.getText());
                            preTag = "";
                        } else if (preTag.equals("StatueDesc")) {
                            orderInfo.setStatueDesc(xmlparser.getText());
                            preTag = "";
                        } else if (preTag.equals("TransportCompany")) {
                            orderInfo.setTransportCompany(xmlparser.getText());
                            preTag = "";
                        } else if (preTag.equals("TransportNumber")) {
                            orderInfo.setTransportNumber(xmlparser.getText());
                            preTag = "";
                        } else if (preTag.equals("SpaceId")) {
                            orderInfo.setSpaceId(xmlparser.getText());
                            preTag = "";
                        } else if (preTag.equals("SpaceName")) {
                            orderInfo.setSpaceName(xmlparser.getText());
                            preTag = "";
                        } else if (preTag.equals("SpaceHead")) {
                            orderInfo.setSpaceHead(xmlparser.getText());
                            preTag = "";
                        } else if (preTag.equals("UserId")) {
                            orderInfo.setUserId(xmlparser.getText());
                            preTag = "";
                        } else if (preTag.equals("UserName")) {
                            orderInfo.setUserName(xmlparser.getText());
                            preTag = "";
                        } else if (preTag.equals("UserHead")) {
                            orderInfo.setUserHead(xmlparser.getText());
                            preTag = "";
                        } else if (preTag.equals("UserAddress")) {
                            orderInfo.setUserAddress(xmlparser.getText());
                            preTag = "";
                        } else if (preTag.equals("ProductPic")) {
                            orderInfo.setProductPic(xmlparser.getText());
                            preTag = "";
                        } else if (preTag.equals("ProductName")) {
                            orderInfo.setProductName(xmlparser.getText());
                            preTag = "";
                        } else if (preTag.equals("ProductPrice")) {
                            orderInfo.setProductPrice(xmlparser.getText());
                            preTag = "";
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlparser.getName().equals("DataInfo")) {
                            // The object is added at its DataInfo end tag; text after that tag but
                            // before the next DataInfo start still writes into the object already
                            // in the list.
                            orderInfos.add(orderInfo);
                        }
                        break;
                }
                event = xmlparser.next();
            }
            return orderInfos;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the OrderInfo of the last DataInfo element, since each DataInfo start tag replaces
     * the object, or null when no DataInfo appears or parsing fails. For example, a reply with
     * DataInfo blocks for orders 7 and 8 returns only order 8.
     */
    public static OrderInfo GetOrderInfo(String inString) {
        try {
            XmlPullParser xmlparser = Xml.newPullParser();
            xmlparser.setInput(new StringReader(inString));
            int event = xmlparser.getEventType();
            String preTag = "";
            OrderInfo orderInfo = null;

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        preTag = xmlparser.getName();
                        if (preTag.equals("DataInfo")) {
                            orderInfo = new OrderInfo();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endTag = xmlparser.getName();
                        // Nothing is collected at the closing tag; the object under construction
                        // is simply what the method returns at the end.
                        if (endTag.equals("DataInfo")) {
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if (preTag.equals("OrderId")) {
                            orderInfo.setOrderId(xmlparser.getText());
                            preTag = "";
                        } else if (preTag.equals("OrderNumber")) {
                            orderInfo.setOrderNumber(xmlparser.getText());
                            preTag = "";
                        } else if (preTag.equals("OrderTime")) {
                            orderInfo.setOrderTime(xmlparser.getText());
                            preTag = "";
                        } else if (preTag.equals("Statue")) {
                            orderInfo.setStatue(xmlparser.getText());
                            preTag = "";
                        } else if (preTag.equals("StatueDesc")) {
                            orderInfo.setStatueDesc(xmlparser.getText());
                            preTag = "";
                        } else if (preTag.equals("SpaceId")) {
                            orderInfo.setSpaceId(xmlparser.getText());
                            preTag = "";
                        } else if (preTag.equals("SpaceName")) {
                            orderInfo.setSpaceName(xmlparser.getText());
                            preTag = "";
                        } else if (preTag.equals("SpaceHead")) {
                            orderInfo.setSpaceHead(xmlparser.getText());
                            preTag = "";
                        } else if (preTag.equals("ProductPic")) {
                            orderInfo.setProductPic(xmlparser.getText());
                            preTag = "";
                        } else if (preTag.equals("ProductName")) {
                            orderInfo.setProductName(xmlparser.getText());
                            preTag = "";
                        } else if (preTag.equals("ProductPrice")) {
                            orderInfo.setProductPrice(xmlparser.getText());
                            preTag = "";
                        } else if (preTag.equals("ProductQuantity")) {
                            orderInfo.setProductQuantity(xmlparser.getText());
                            preTag = "";
                        } else if (preTag.equals("SpacePayType")) {
                            orderInfo.setSpacePayType(xmlparser.getText());
                            preTag = "";
                        }else if (preTag.equals("ProductId")) {
                            orderInfo.setProductId(xmlparser.getText());
                            preTag = "";
                        }
                        break;
                }
                event = xmlparser.next();
            }

            // Values stay as the raw strings from the XML, including ProductPrice and
            // ProductQuantity; no number conversion happens here.
            return orderInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;


    }
}
