/*
 * A result bean that parses each Type element of a response into an SndType and appends it to its
 * type list. Parsing happens only after parseResultInfo has processed the same response and left
 * the success flag set.
 */
package tv.drarazo.LiveStores.Util.Xml;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.drarazo.LiveStores.Entity.SndType;
import tv.drarazo.LiveStores.Lib.LogFile;

public class SndTypeBean extends BaseBean implements Serializable {

	private static final long serialVersionUID = -6810786037586178483L;

	public SndTypeBean() {
	}

	/**
	 * resolveRst appends to this list and never clears it, so parsing a second response adds to
	 * the items already held.
	 */
	ArrayList<SndType> alTypeList = new ArrayList<SndType>();

	public ArrayList<SndType> getTypeList() {
		return alTypeList;
	}

	public void setTypeList(ArrayList<SndType> alTypeList) {
		this.alTypeList = alTypeList;
	}

	@Override
	public boolean resolveRst(String rst) {

		// The flag is set true first so that the check below reflects only what parseResultInfo
		// leaves in it.
		this.mSuc = true;

		parseResultInfo(rst);

		if (this.mSuc) {
			try {

				String xmlstr = rst;

				XmlPullParserFactory factory;

				factory = XmlPullParserFactory.newInstance();

				XmlPullParser xmlparser = factory.newPullParser();

				xmlparser.setInput(new StringReader(xmlstr));

				String label = "";

				int evtType = xmlparser.getEventType();
				SndType typ = null;

				while (evtType != XmlPullParser.END_DOCUMENT) {
					switch (evtType) {

					case XmlPullParser.START_TAG:
						label = xmlparser.getName();
						if (label.equals("Type")) {
							typ = new SndType();

						}

						break;
					case XmlPullParser.END_TAG:
						String endName = xmlparser.getName();
						if (endName.equals("Type")) {
							alTypeList.add(typ);

						}

						break;
					case XmlPullParser.TEXT:
						if (label.equals("Name")) {
							// Name and Order are trimmed; the other fields keep their text as
							// given.
							typ.setName(xmlparser.getText().trim());
							label = "";
						} else if (label.equals("Order")) {

							// A non-numeric Order throws NumberFormatException, which the catch
							// below turns into a parse error.
							typ.setOrder(Integer.parseInt(xmlparser.getText()
									.trim()));
							label = "";
						} else if (label.equals("SndId")) {
							typ.setId(xmlparser.getText());
							label = "";
						} else if (label.equals("TypeDesc")) {
							typ.setDesc(xmlparser.getText());
							label = "";
						} else if (label.equals("TypeListInterfaceUrl")) {
							typ.setUrl(xmlparser.getText());
							label = "";
						} else if (label.equals("Pic")) {
							typ.setPicUrl(xmlparser.getText());
							label = "";
						}
						break;
					}

					evtType = xmlparser.next();

				}

				return true;

			} catch (Exception e) {
				LogFile.v(e);
				// On failure, the result code, flag and description record the error. Types
				// appended before the failure remain in the list.
				this.rstCode = XML_PARSER_ERROR;
				this.mSuc = false;
				this.desc = "数据解析失败：" + e.toString();
			}

		}

		return false;

	}

}
