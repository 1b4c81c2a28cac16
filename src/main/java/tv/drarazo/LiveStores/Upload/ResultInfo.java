package tv.drarazo.LiveStores.Upload;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.drarazo.LiveStores.Http.Response;
import tv.drarazo.LiveStores.Http.ResponseException;
import tv.drarazo.LiveStores.Lib.LogFile;

/**
 * Holds ResultCode, ResultDesc and ClipId from an upload reply. Each stays "" when its tag is
 * missing.
 */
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
	 * A null response leaves all fields as they were. Tag names match case-sensitively, so the
	 * reply must use "ClipId", not "ClipID".
	 */
	public void LoadData(Response response) throws XmlPullParserException, IOException, ResponseException {
		if (response != null) {
			String xmlstr = response.asString().trim();
			LogFile.v(xmlstr);
			String m_preTag = "";
			String m_resultCode = "";
			String m_resultDesc = "";
			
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
						m_preTag = tag;
						break;	
					case XmlPullParser.TEXT:
						if (m_preTag.equals("ResultCode")) {
							m_resultCode = xmlparser.getText();
							// Clearing the tag means only the first text after a matching start
							// tag is kept. Later text, such as whitespace before the next tag,
							// cannot overwrite it.
							m_preTag = "";
							setResultCode(m_resultCode);
						}else if (m_preTag.equals("ResultDesc")) {
							m_resultDesc = xmlparser.getText();
							m_preTag = "";
							setResultDesc(m_resultDesc);
						}else if (m_preTag.equals("ClipId")) {
							clipID = xmlparser.getText();
							m_preTag = "";
						}
						break;
					}
					evtType = xmlparser.next();
			}
		}
	}
	
}
