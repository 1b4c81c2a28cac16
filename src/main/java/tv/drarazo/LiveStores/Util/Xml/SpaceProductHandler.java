/*
 * Turns XML response strings into lists of products, pictures or color/size inventory rows, into a
 * single product, or into a success flag. Each method runs the same pull-parser loop. A START_TAG
 * records its name in preTag, and for the record element (DataInfo, PicInfo or CSInfo) it starts a
 * fresh object. The next TEXT event is routed by preTag to a setter, and the record's END_TAG
 * appends the object to the list. The three update methods share resolveBase, which only checks
 * the Error_Id code. Each call builds its own parser and shares no state, and any exception is
 * printed and becomes null or false.
 */
package tv.drarazo.LiveStores.Util.Xml;

import android.util.Log;
import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import tv.drarazo.LiveStores.Entity.PictureInfo;
import tv.drarazo.LiveStores.Entity.ProductInfo;
import tv.drarazo.LiveStores.Entity.ProductInventorys;

public class SpaceProductHandler {

	/**
	 * 获取今日特价
	 */
	public static ArrayList<ProductInfo> getTodayDiscount(String inString) {

		// Any exception from the parser or from a setter lands in the catch below, so malformed
		// XML yields null rather than a partly filled list.
		try {
			XmlPullParser xmlparser = Xml.newPullParser();

			xmlparser.setInput(new StringReader(inString));

			// The loop handles the current event before advancing, so START_DOCUMENT is seen first
			// and the final END_DOCUMENT is seen before next() could be called past the end.
			int event = xmlparser.getEventType();
			ArrayList<ProductInfo> infoList = new ArrayList<ProductInfo>();
			ProductInfo info = null;
			String preTag = "";
			while (true) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					String tagName = xmlparser.getName();
					// preTag remembers the most recently opened element so that the following TEXT
					// event knows which field its text belongs to.
					preTag = tagName;
					// Each DataInfo starts a new ProductInfo. Before the first one, info is null,
					// so a matching field TEXT there throws, and the method returns null.
					if (tagName.equals("DataInfo")) {
						info = new ProductInfo();
					}

					break;
				case XmlPullParser.TEXT:
					// Clearing preTag after each match keeps the whitespace TEXT after the closing
					// tag from overwriting the value. For example,
					// <Product_Name>Tea</Product_Name> sets the name to Tea, and the newline that
					// follows then matches no tag.
					if (preTag.equals("Product_Id")) {
						info.setProductId(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("Product_Name")) {
						info.setProductName(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("Product_Desc")) {
						info.setProductDesc(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("Product_Price")) {
						info.setProductPrice(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("Inventory")) {
						info.setProductInventory(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("productPic")) {
						info.setProductPic(xmlparser.getText());
						Log.v("productPic", info.getProductPic());
						preTag = "";
					} else if (preTag.equals("Space_Id")) {
						info.setSpaceId(xmlparser.getText());
						preTag = "";
					}

					break;
				case XmlPullParser.END_TAG:
					// A record is added only when its DataInfo closes, so a record still open when
					// the document ends is not in the result.
					if (xmlparser.getName().equals("DataInfo")) {
						infoList.add(info);
					}
					break;
				}

				// The switch has no END_DOCUMENT case, so this check after it is what stops the
				// loop.
				if (event == XmlPullParser.END_DOCUMENT) {
					break;
				}
				event = xmlparser.next();
			}
			// Input with no DataInfo elements gives an empty list, not null.
			return infoList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取所有商品
	 */

	public static ArrayList<ProductInfo> getAllProductInSpace(String inString) {

		try {
			XmlPullParser xmlparser = Xml.newPullParser();

			xmlparser.setInput(new StringReader(inString));

			int event = xmlparser.getEventType();
			ArrayList<ProductInfo> infoList = new ArrayList<ProductInfo>();
			ProductInfo info = null;
			String preTag = "";
			while (true) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					String tagName = xmlparser.getName();
					preTag = tagName;
					if (tagName.equals("DataInfo")) {
						info = new ProductInfo();
					}

					break;
				case XmlPullParser.TEXT:
					// This response uses camelCase tag names and adds sale number, subject, status
					// and paging fields to the ones read for the daily discount.
					if (preTag.equals("productId")) {
						info.setProductId(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("productName")) {
						info.setProductName(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("productDesc")) {
						info.setProductDesc(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("productPrice")) {
						info.setProductPrice(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("productInventory")) {
						info.setProductInventory(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("productSaleNum")) {
						info.setProductSaleNum(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("productPic")) {
						info.setProductPic(xmlparser.getText());
						Log.v("productPic", info.getProductPic());
						preTag = "";
					} else if (preTag.equals("productSubject")) {
						info.setProductSubject(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("spaceId")) {
						info.setSpaceId(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("status")) {
						info.setStatus(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("currentPage")) {
						// Paging text is parsed per record. Text such as "" or "2 " makes
						// Integer.parseInt throw, which turns the whole result into null.
						info.setCurrentPage(Integer.parseInt(xmlparser
								.getText()));
						preTag = "";
					} else if (preTag.equals("pageCount")) {
						info.setPageCount(Integer.parseInt(xmlparser.getText()));
						preTag = "";
					}

					break;
				case XmlPullParser.END_TAG:
					if (xmlparser.getName().equals("DataInfo")) {
						infoList.add(info);
					}
					break;
				}

				if (event == XmlPullParser.END_DOCUMENT) {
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

	/**
	 * 解析基本信息xml，更新首页，删除商品，修改商品上下架状态
	 */
	public static boolean resolveBase(String inString) {
		// Starts false, so a missing code or a parse failure both report failure.
		boolean isSuccess = false;
		try {
			XmlPullParser xmlparser = Xml.newPullParser();

			xmlparser.setInput(new StringReader(inString));

			int event = xmlparser.getEventType();

			String preTag = "";
			// id stays empty when no Error_Id element is present, and empty never equals "00".
			String id = "", desc = "";
			while (true) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					String tagName = xmlparser.getName();
					preTag = tagName;
					if (tagName.equals("Head")) {
					} else if (tagName.equals("DataInfo")) {
					}

					break;
				case XmlPullParser.TEXT:
					// Each Error_Id overwrites id, so only the last one in the document decides
					// the result.
					if (preTag.equals("Error_Id")) {
						id = xmlparser.getText();
						preTag = "";
					} else if (preTag.equals("Error_Desc")) {
						desc = xmlparser.getText();

						preTag = "";
					}
					break;
				case XmlPullParser.END_TAG:
					tagName = xmlparser.getName();
					if (tagName.equals("Head")) {

					} else if (tagName.equals("DataInfo")) {
					}
					break;
				}

				if (event == XmlPullParser.END_DOCUMENT) {
					break;
				}
				event = xmlparser.next();
			}
			// Success requires the code text to be exactly "00". Text such as "0" or " 00" fails.
			// Calling equals on the literal keeps this check from throwing.
			if ("00".equals(id)) {
				isSuccess = true;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return isSuccess;
	}

	/******* 更新首页 ********/
	public static boolean updateTodayDiscount(String inString) {

		// Like deleteProduct and updateProductStatus, this returns true only when resolveBase
		// finds an Error_Id of "00".
		return resolveBase(inString);
	}

	/******* 删除商品 ********/
	public static boolean deleteProduct(String inString) {
		return resolveBase(inString);
	}

	/* 修改商品上下架状态 */
	public static boolean updateProductStatus(String inString) {
		return resolveBase(inString);
	}

	/******* 获取商品修改详情 ********/
	public static ProductInfo getProductEditDetail(String inString) {

		try {
			XmlPullParser xmlparser = Xml.newPullParser();

			xmlparser.setInput(new StringReader(inString));

			int event = xmlparser.getEventType();
			// Stays null when no DataInfo element appears, and is then returned as null.
			ProductInfo info = null;
			String preTag = "";
			while (true) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					String tagName = xmlparser.getName();
					preTag = tagName;
					// A later DataInfo replaces the earlier object, so only the last record's
					// fields are returned.
					if (tagName.equals("DataInfo")) {
						info = new ProductInfo();
					}

					break;
				case XmlPullParser.TEXT:
					if (preTag.equals("productId")) {
						info.setProductId(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("productName")) {
						info.setProductName(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("productDesc")) {
						info.setProductDesc(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("productCategoryDesc")) {
						info.setProductCategoryDesc(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("productFreight")) {
						info.setProductFreight(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("productPrice")) {
						info.setProductPrice(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("productInventory")) {
						info.setProductInventory(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("productSaleNum")) {
						info.setProductSaleNum(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("productPic")) {
						info.setProductPic(xmlparser.getText());
						Log.v("productPic", info.getProductPic());
						preTag = "";
					} else if (preTag.equals("productSubject")) {
						info.setProductSubject(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("spaceId")) {
						info.setSpaceId(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("status")) {
						info.setStatus(xmlparser.getText());
						preTag = "";
					}

					break;
				case XmlPullParser.END_TAG:
					// The closing tag needs no action because the single object is returned
					// directly instead of being collected.
					if (xmlparser.getName().equals("DataInfo")) {
					}
					break;
				}

				if (event == XmlPullParser.END_DOCUMENT) {
					break;
				}
				event = xmlparser.next();
			}
			return info;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取商品所有图片
	 */
	public static ArrayList<PictureInfo> getProductAllPic(String inString) {

		try {
			XmlPullParser xmlparser = Xml.newPullParser();

			xmlparser.setInput(new StringReader(inString));

			int event = xmlparser.getEventType();
			ArrayList<PictureInfo> alist = new ArrayList<PictureInfo>();
			PictureInfo info = null;
			String preTag = "";
			while (true) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					String tagName = xmlparser.getName();
					preTag = tagName;
					// Pictures are delimited by PicInfo rather than DataInfo. Each one carries an
					// id and a full URL as text.
					if (tagName.equals("PicInfo")) {
						info = new PictureInfo();
					}

					break;
				case XmlPullParser.TEXT:
					if (preTag.equals("picId")) {
						info.setPicId(xmlparser.getText());
						preTag = "";
					} else if (preTag.equals("picFullUrl")) {
						info.setPicFullUrl(xmlparser.getText());
						preTag = "";
					}

					break;
				case XmlPullParser.END_TAG:
					if (xmlparser.getName().equals("PicInfo")) {
						// A PicInfo that never closes is left out, and a field outside any PicInfo
						// lands on the previous picture.
						alist.add(info);
					}
					break;
				}

				if (event == XmlPullParser.END_DOCUMENT) {
					break;
				}
				event = xmlparser.next();
			}
			return alist;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取商品所有库存
	 */
	public static ArrayList<ProductInventorys> getProductColorSizeInventory(
			String inString) {

		try {
			XmlPullParser xmlparser = Xml.newPullParser();

			xmlparser.setInput(new StringReader(inString));

			int event = xmlparser.getEventType();
			ArrayList<ProductInventorys> infoList = new ArrayList<ProductInventorys>();
			ProductInventorys info = null;
			String preTag = "";
			while (true) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					String tagName = xmlparser.getName();
					preTag = tagName;
					// Each CSInfo is one color, size and inventory row for the product.
					if (tagName.equals("CSInfo")) {
						info = new ProductInventorys();
					}

					break;
				case XmlPullParser.TEXT:
					if (preTag.equals("productId")) {
						// The product id is only logged. It is not stored on the ProductInventorys
						// row.
						String pidString = xmlparser.getText();
						Log.v("ColorSize", "--id:" + pidString);
						preTag = "";
					} else if (preTag.equals("color")) {
						info.setColorDesc(xmlparser.getText());
						Log.v("ColorSize", "c:" + info.getColorDesc());
						preTag = "";
					} else if (preTag.equals("size")) {
						info.setSizeDesc(xmlparser.getText());
						Log.v("ColorSize", "s:" + info.getSizeDesc());
						preTag = "";
					} else if (preTag.equals("inventory")) {
						// Inventory is kept as text with no number parsing, so unlike the paging
						// fields, a non-numeric value does not make this method fail.
						info.setInventory(xmlparser.getText());
						Log.v("ColorSize", "i:" + info.getInventory());
						preTag = "";
					}

					break;
				case XmlPullParser.END_TAG:
					if (xmlparser.getName().equals("CSInfo")) {
						// Rows are appended in document order, giving one list entry per CSInfo.
						infoList.add(info);
					}
					break;
				}

				if (event == XmlPullParser.END_DOCUMENT) {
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
