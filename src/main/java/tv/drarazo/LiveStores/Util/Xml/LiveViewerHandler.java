/*
 * Parses a viewer-count XML reply into instance state: resolveRst walks the document with a pull
 * parser and stores the trimmed ViewerCount text through setViewerCount, and mSuc records whether
 * the last parse finished without an exception.
 */
package tv.drarazo.LiveStores.Util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.drarazo.LiveStores.Lib.LogFile;

/**
 * Description :用于直播观众后台传递数据格式解析
 */
public class LiveViewerHandler {
	/**
	 * Starts at "0" and keeps its previous value when a reply has no ViewerCount element.
	 */
	String viewerCount = "0";

	public String getViewerCount() {
		return viewerCount;
	}

	public void setViewerCount(String viewerCount) {
		this.viewerCount = viewerCount;
	}

	public boolean mSuc = false;

	public boolean resolveRst(String rst) {
		mSuc = true;
		if (mSuc) {
			String xmlstr = rst;
			try {
				/** 得到pull解析器 **/
				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				XmlPullParser xmlparser = factory.newPullParser();

				xmlparser.setInput(new StringReader(xmlstr));
				int evtType = xmlparser.getEventType();
				String preTag = "";
				while (evtType != XmlPullParser.END_DOCUMENT) {

					switch (evtType) {
						case XmlPullParser.START_TAG: {
							preTag = xmlparser.getName();
							if (preTag.equals("ViewerDataInfo")) {

							}
							break;
						}
						case XmlPullParser.END_TAG: {
							String tagName = xmlparser.getName();
							if(tagName.equals("ViewerDataInfo")){
								
							}
							break;

						}
						case XmlPullParser.TEXT:
							if(preTag.equals("ViewerCount")){
								String viewer = xmlparser.getText().trim();
								setViewerCount(viewer);
								preTag = "";
							}
							break;
						default:
							break;
					}

					evtType = xmlparser.next();
				}

			} catch (Exception e) {
				// A failure partway through leaves any count already read in place while mSuc
				// becomes false.
				LogFile.v(e);
				mSuc = false;
			}
		}
		return mSuc;
	}
	
	
}
