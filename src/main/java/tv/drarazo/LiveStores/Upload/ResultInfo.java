/*
 * Parses an XML reply into three strings: a result code, a description and a clip id. The Response
 * constructor parses right away, while the no-arg constructor leaves all three empty for the
 * setters to fill. Parsing walks pull-parser events, remembers the last start tag, and takes the
 * next text event as that element's value.
 */
package tv.drarazo.LiveStores.Upload;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.drarazo.LiveStores.Http.Response;
import tv.drarazo.LiveStores.Http.ResponseException;
import tv.drarazo.LiveStores.Lib.LogFile;

public class ResultInfo {


	public ResultInfo() {
	}
	public ResultInfo(Response resultXml) throws ResponseException, XmlPullParserException, IOException {
		LoadData(resultXml);
	}
	private String resultCode = "";
	private String resultDesc = "";
	private String clipID = "";
	public String getClipID() {
		return clipID;
	}
	public void setClipID(String clipID) {
		this.clipID = clipID;
	}
	public String getResultCode() {
		return resultCode;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public String getResultDesc() {
		return resultDesc;
	}
	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}
	/**
	 * A null response leaves every field unchanged. Only text that directly follows a ResultCode,
	 * ResultDesc or ClipId start tag is kept, and tag names match case-sensitively. Example: for
	 * <ResultCode>0</ResultCode>, START_TAG sets preTag to "ResultCode", then TEXT "0" sets
	 * resultCode to "0" and clears preTag.
	 */
	public void LoadData(Response response) throws XmlPullParserException, IOException, ResponseException {
		if (response != null) {
			String xmlstr = response.asString().trim();
			LogFile.v(xmlstr);
			String preTag = "";
			String code = "";
			String desc = "";
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlparser = factory.newPullParser();
			try {
				xmlparser.setInput(new StringReader(xmlstr));
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			}
			int evtType = xmlparser.getEventType();
			while(evtType != XmlPullParser.END_DOCUMENT){
				String tag = "";
				switch (evtType) {
					case XmlPullParser.START_TAG:
						tag = xmlparser.getName();
						preTag = tag;
						break;	
					case XmlPullParser.TEXT:
						// preTag is cleared after each captured value, so later text events, such
						// as whitespace between elements, cannot overwrite it.
						if (preTag.equals("ResultCode")) {
							code = xmlparser.getText();
							preTag = "";
							setResultCode(code);
						}else if (preTag.equals("ResultDesc")) {
							desc = xmlparser.getText();
							preTag = "";
							setResultDesc(desc);
						}else if (preTag.equals("ClipId")) {
							clipID = xmlparser.getText();
							preTag = "";
						}
						break;
					}
					evtType = xmlparser.next();
			}
		}
	}
	
}
