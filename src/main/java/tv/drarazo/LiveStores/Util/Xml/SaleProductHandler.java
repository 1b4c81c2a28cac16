/*
 * Reads a list of products from XML in which each DataInfo element holds one product. A pull
 * parser remembers the last start tag and routes the following text to the matching setter.
 */
package tv.drarazo.LiveStores.Util.Xml;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import tv.drarazo.LiveStores.Entity.ProductInfo;

public class SaleProductHandler {

	/**
	 * 获取Xml字符串属性
	 */
	public static ArrayList<ProductInfo> GetSaleProductInfo(String inString) {

		// Returns an empty list when the text has no DataInfo element, and null only when parsing
		// or a setter throws.
		try {

			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));

			int evtType = xmlparser.getEventType();
			String currentTag = "";
			ProductInfo productInfo = null;

			ArrayList<ProductInfo> productInfos = new ArrayList<ProductInfo>();

			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {

				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:

					currentTag = xmlparser.getName();

					if (currentTag.equals("DataInfo")) {
						// A new ProductInfo is made for each DataInfo and added to the list when
						// that element closes. For example, three DataInfo elements yield a
						// three-item list in document order.
						productInfo = new ProductInfo();
					}

					break;

				case XmlPullParser.END_TAG:

					String endName = xmlparser.getName();

					if (endName.equals("DataInfo")) {
						productInfos.add(productInfo);
					}

					break;

				case XmlPullParser.TEXT:

					if (currentTag.equals("sproductId")) {
						productInfo.setProductId(xmlparser.getText());
						// Clearing the name stops later text, such as whitespace after the closing
						// tag, from replacing the value just stored.
						currentTag = "";
					} else if (currentTag.equals("sproductName")) {
						productInfo.setProductName(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("sproductPic")) {
						productInfo.setProductPic(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("sproductPrice")) {
						productInfo.setProductPrice(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("sproductInventory")) {
						// Inventory, praise, comment and sale counts all stay as raw text strings.
						productInfo.setProductInventory(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("sproductPraiseCount")) {
						productInfo.setProductPraiseCount(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("sproductCommentCount")) {
						productInfo.setProductCommentCount(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("sproductSaleNum")) {
						productInfo.setProductSaleNum(xmlparser.getText());
						currentTag = "";

					}
					break;
				}

				evtType = xmlparser.next();
			}

			return productInfos;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
