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

		try {

			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));

			int evtType = xmlparser.getEventType();
			String currentTag = "";
			ProductDetailsInfo typ = null;
			ArrayList<ProductInfo> spes = null;
			ProductInfo spe = null;
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {

				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:

					currentTag = xmlparser.getName();

					// A later DataInfo, Products or Product start tag replaces the previous
					// object, so only the last one survives.
					if (currentTag.equals("DataInfo")) {
						typ = new ProductDetailsInfo();
					} else if (currentTag.equals("Products")) {
						spes = new ArrayList<ProductInfo>();
						
					} else if (currentTag.equals("Product")) {
						spe = new ProductInfo();
					}

					break;

				case XmlPullParser.END_TAG:

					String endName = xmlparser.getName();
					
					if (endName.equals("Product")) {
						
						// A Product is added to the list only when it closes. Its fields are
						// filled between its start and end tags.
						spes.add(spe);
					} else if (endName.equals("Products")) {
						
						// The list is attached only when Products closes. If the document stops
						// before that tag, the outer object keeps no related products.
						typ.setSapceProductInfos(spes);
						
					}

					break;

				case XmlPullParser.TEXT:

					// Only the first text event after a start tag is stored, because currentTag is
					// cleared once it is used. An empty element leaves the tag pending until the
					// next text event. Text is stored as given, without trimming.
					if (currentTag.equals("ProductId")) {
						typ.setProductId(xmlparser.getText());
						currentTag = "";
					} else if (currentTag.equals("ProductName")) {
						typ.setProductName(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("ProductPrice")) {
						typ.setProductPrice(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("ProductDesc")) {
						typ.setProductDesc(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("ProductPic")) {
						typ.setProductPic(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("SpaceId")) {
						typ.setSpaceId(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("SpaceName")) {
						typ.setSpaceName(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("SpaceHeadPic")) {
						typ.setSpaceHeadPic(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("IsPraise")) {
						typ.setIsPraise(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("IsFavorite")) {
						typ.setIsFavorite(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("sproductId")) {
						spe.setProductId(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("sproductName")) {
						spe.setProductName(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("sproductPic")) {
						spe.setProductPic(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("sproductPrice")) {
						spe.setProductPrice(xmlparser.getText());
						currentTag = "";

					}
					break;
				}

				evtType = xmlparser.next();
			}

			return typ;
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

		try {

			XmlPullParser xmlparser = Xml.newPullParser();
			xmlparser.setInput(new StringReader(inString));

			int evtType = xmlparser.getEventType();
			String currentTag = "";
			ProductDetailsBuyInfo typ = null;
			
			ProductDetailsInfo productInfo = null;

			ArrayList<ProductColors> typColors = null;

			ProductColors typColor = null;

			ArrayList<ProductSizes> typSizes = null;

			ProductSizes typSize = null;
			
			ArrayList<ProductInventorys> typInvs = null;
			
			ProductInventorys typInv = null;
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {

				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:

					currentTag = xmlparser.getName();

					if (currentTag.equals("DataInfo")) {
						typ = new ProductDetailsBuyInfo();
						// The product fields are collected separately and attached only when
						// DataInfo closes, so a truncated document leaves them unset.
						productInfo = new ProductDetailsInfo();
					} else if (currentTag.equals("ProductSizes")) {
						typSizes = new ArrayList<ProductSizes>();
						
					} else if (currentTag.equals("ProductSize")) {
						typSize = new ProductSizes();
					} else if (currentTag.equals("ProductColors")) {
						typColors = new ArrayList<ProductColors>();
						
					} else if (currentTag.equals("ProductColor")) {
						typColor = new ProductColors();
					}else if (currentTag.equals("ProductInventorys")) {
						typInvs = new ArrayList<ProductInventorys>();
						
					} else if (currentTag.equals("ProductInventory")) {
						typInv = new ProductInventorys();
					}

					break;

				case XmlPullParser.END_TAG:

					String endName = xmlparser.getName();
					
					if (endName.equals("ProductSize")) {
						typSizes.add(typSize);
					} else if (endName.equals("ProductSizes")) {
						typ.setProductSizes(typSizes);
						
					} else if (endName.equals("ProductColor")) {
						typColors.add(typColor);
					} else if (endName.equals("ProductColors")) {
						typ.setProductColors(typColors);
						
					}else if (endName.equals("ProductInventory")) {
						typInvs.add(typInv);
					} else if (endName.equals("ProductInventorys")) {
						typ.setProductInventorys(typInvs);
						
					}
					else if (endName.equals("DataInfo")) {
						typ.setProductDetailsInfo(productInfo);
						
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
						typSize.setProductId(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("SizeId")) {
						typSize.setSizeId(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("SizeDesc")) {
						typSize.setProductSize(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("cProductId")) {
						typColor.setProductId(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("ColorId")) {
						typColor.setColorId(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("ColorDesc")) {
						typColor.setProductColor(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("iProductId")) {
						typInv.setProductId(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("iColorId")) {
						typInv.setColorId(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("iSizeId")) {
						typInv.setSizeId(xmlparser.getText());
						currentTag = "";

					} else if (currentTag.equals("Inventory")) {
						typInv.setInventory(xmlparser.getText());
						currentTag = "";

					}
					break;
				}

				evtType = xmlparser.next();
			}

			return typ;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
