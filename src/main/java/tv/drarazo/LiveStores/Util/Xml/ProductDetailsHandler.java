/*
 * Turns product XML responses into entity objects with a pull parser. Each method walks the events
 * in order. A start tag records the element name and creates the object for container elements. A
 * text event writes into whichever object that recorded name belongs to. An end tag appends a
 * finished item to its list or attaches a list to the result. Any exception is printed and the
 * method returns null.
 */
package tv.drarazo.LiveStores.Util.Xml;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import tv.drarazo.LiveStores.Entity.ProductColors;
import tv.drarazo.LiveStores.Entity.ProductDetailsBuyInfo;
import tv.drarazo.LiveStores.Entity.ProductDetailsInfo;
import tv.drarazo.LiveStores.Entity.ProductInfo;
import tv.drarazo.LiveStores.Entity.ProductInventorys;
import tv.drarazo.LiveStores.Entity.ProductSizes;

public class ProductDetailsHandler {

	/**
	 * 获取商品与空间信息属性
	 */
	public static ProductDetailsInfo GetProductDetailsInfoForXml(String inString) {

		// Expects DataInfo to open before any product field, and each Product to open inside
		// Products. Otherwise a setter or add call hits a null object, the exception is caught,
		// and null is returned.
		try {

			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));

			int evtType = xmlparser.getEventType();
			String currentTag = "";
			ProductDetailsInfo detailsInfo = null;
			ArrayList<ProductInfo> spaceProducts = null;
			ProductInfo spaceProduct = null;
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {

				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:

					// The name is kept until a matching text event uses it, so text is routed by
					// the most recent start tag, not by nesting depth.
					currentTag = xmlparser.getName();

					if (currentTag.equals("DataInfo")) {
						detailsInfo = new ProductDetailsInfo();
					} else if (currentTag.equals("Products")) {
						spaceProducts = new ArrayList<ProductInfo>();
						
					} else if (currentTag.equals("Product")) {
						// A fresh ProductInfo is made for each Product element and is added to the
						// list only when that element closes.
						spaceProduct = new ProductInfo();
					}

					break;

				case XmlPullParser.END_TAG:

					String endName = xmlparser.getName();
					
					if (endName.equals("Product")) {
						
						spaceProducts.add(spaceProduct);
					} else if (endName.equals("Products")) {
						
						// The list is attached only when Products closes, so a response without
						// that element leaves the product list unset on the result.
						detailsInfo.setSapceProductInfos(spaceProducts);
						
					}

					break;

				case XmlPullParser.TEXT:

					if (currentTag.equals("ProductId")) {
						detailsInfo.setProductId(xmlparser.getText());
						// Clearing the name lets each start tag accept one text event. Later text
						// before the next start tag, such as whitespace after the closing tag,
						// cannot overwrite the value just stored.
						currentTag = "";
					} else if (currentTag.equals("ProductName")) {
						detailsInfo.setProductName(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("ProductPrice")) {
						detailsInfo.setProductPrice(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("ProductDesc")) {
						detailsInfo.setProductDesc(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("ProductPic")) {
						detailsInfo.setProductPic(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("SpaceId")) {
						detailsInfo.setSpaceId(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("SpaceName")) {
						detailsInfo.setSpaceName(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("SpaceHeadPic")) {
						detailsInfo.setSpaceHeadPic(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("IsPraise")) {
						detailsInfo.setIsPraise(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("IsFavorite")) {
						detailsInfo.setIsFavorite(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("sproductId")) {
						// Tags prefixed with s belong to the current Product item, not the main
						// record. Text for them before any Product has opened raises a
						// NullPointerException that ends in a null result.
						spaceProduct.setProductId(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("sproductName")) {
						spaceProduct.setProductName(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("sproductPic")) {
						spaceProduct.setProductPic(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("sproductPrice")) {
						spaceProduct.setProductPrice(xmlparser.getText());
						currentTag = "";

					}
					break;
				}

				evtType = xmlparser.next();
			}

			return detailsInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 获取购买商品属性分类
	 */
	public static ProductDetailsBuyInfo GetProductDetailsBuyInfoForXml(
			String inString) {

		// Reads the buy options into a ProductDetailsBuyInfo. Its nested ProductDetailsInfo is
		// filled from the plain product tags.
		try {

			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));

			int evtType = xmlparser.getEventType();
			String currentTag = "";
			ProductDetailsBuyInfo buyInfo = null;
			
			ProductDetailsInfo productInfo = null;

			ArrayList<ProductColors> colors = null;

			ProductColors color = null;

			ArrayList<ProductSizes> sizes = null;

			ProductSizes size = null;
			
			ArrayList<ProductInventorys> inventories = null;
			
			ProductInventorys inventory = null;
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {

				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:

					currentTag = xmlparser.getName();

					// DataInfo creates both the result and its nested product record, so every
					// later element depends on it having opened first.
					if (currentTag.equals("DataInfo")) {
						buyInfo = new ProductDetailsBuyInfo();
						productInfo = new ProductDetailsInfo();
					} else if (currentTag.equals("ProductSizes")) {
						sizes = new ArrayList<ProductSizes>();
						
					} else if (currentTag.equals("ProductSize")) {
						size = new ProductSizes();
					} else if (currentTag.equals("ProductColors")) {
						colors = new ArrayList<ProductColors>();
						
					} else if (currentTag.equals("ProductColor")) {
						color = new ProductColors();
					}else if (currentTag.equals("ProductInventorys")) {
						inventories = new ArrayList<ProductInventorys>();
						
					} else if (currentTag.equals("ProductInventory")) {
						inventory = new ProductInventorys();
					}

					break;

				case XmlPullParser.END_TAG:

					String endName = xmlparser.getName();
					
					if (endName.equals("ProductSize")) {
						sizes.add(size);
					} else if (endName.equals("ProductSizes")) {
						// Each list is attached when its container closes. For example, two
						// ProductSize elements inside ProductSizes give a two-item size list on
						// buyInfo.
						buyInfo.setProductSizes(sizes);
						
					} else if (endName.equals("ProductColor")) {
						colors.add(color);
					} else if (endName.equals("ProductColors")) {
						buyInfo.setProductColors(colors);
						
					}else if (endName.equals("ProductInventory")) {
						inventories.add(inventory);
					} else if (endName.equals("ProductInventorys")) {
						buyInfo.setProductInventorys(inventories);
						
					}
					else if (endName.equals("DataInfo")) {
						// The nested product record is linked only when DataInfo closes, after its
						// fields have been written.
						buyInfo.setProductDetailsInfo(productInfo);
						
					}

					break;

				case XmlPullParser.TEXT:

					if (currentTag.equals("ProductId")) {
						productInfo.setProductId(xmlparser.getText());
						currentTag = "";
					} else if (currentTag.equals("ProductName")) {
						productInfo.setProductName(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("ProductPrice")) {
						productInfo.setProductPrice(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("ProductDesc")) {
						productInfo.setProductDesc(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("ProductPic")) {
						productInfo.setProductPic(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("sProductId")) {
						// The prefixes s, c and i on the id tags pick which current item receives
						// the value: the size, the colour or the inventory row. Several of these
						// item types carry the same kind of id.
						size.setProductId(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("SizeId")) {
						size.setSizeId(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("SizeDesc")) {
						size.setProductSize(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("cProductId")) {
						color.setProductId(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("ColorId")) {
						color.setColorId(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("ColorDesc")) {
						color.setProductColor(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("iProductId")) {
						inventory.setProductId(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("iColorId")) {
						inventory.setColorId(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("iSizeId")) {
						inventory.setSizeId(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("Inventory")) {
						// The inventory value is stored as the raw text, untrimmed and
						// unconverted.
						inventory.setInventory(xmlparser.getText());
						currentTag = "";

					}
					break;
				}

				evtType = xmlparser.next();
			}

			return buyInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
