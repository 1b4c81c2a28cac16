/*
 * Reads a login reply as XML with a pull parser and keeps the text of its LoginId, SessionKey and
 * UserId elements. Each element's text is held in a local variable and copied into its field at
 * the element's end tag. The result is true only when a non-empty session key was read; mSuc and
 * rstCode are not set here.
 */
package tv.drarazo.LiveStores.Protocol.Bean;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.drarazo.LiveStores.Lib.LogFile;

public class LiveLoginBean  extends BaseBean {

	private String mUserId;
	private String mLoginId;
	private String mSessionKey;
	private String mSessionId = "";
	private String mImsi;

	@Override
	public boolean resolveRst(String xmlstr) 
	{
		boolean result= false;
		
		try {
			//实例化一个xml解析工厂
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			//获取xml解析器
			XmlPullParser xmlparser = factory.newPullParser();
			//设置输入源
			xmlparser.setInput(new StringReader(xmlstr.trim()));
			int evtType = xmlparser.getEventType();
			String preTag = "";
			String loginId = "";
			String sessionKey = "";
			String userId = "";
			while(evtType!=XmlPullParser.END_DOCUMENT){ //一直解析到文档结束为止
				switch(evtType)
				{//判断事件类型
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					 String tag = xmlparser.getName();//获取起始标签
					 // preTag remembers the last opened element, so the text event that follows
					 // can be assigned to it.
					 preTag = tag;
					break;
				case XmlPullParser.TEXT:
					if (preTag.equals("LoginId")) { 
						loginId = xmlparser.getText();					
						// Clearing preTag after the first text event stops later text, such as
						// whitespace before the next tag, from replacing the captured value.
						preTag = "";
					} else if (preTag.equals("SessionKey")) {
						sessionKey = xmlparser.getText();
						preTag = "";
					} else if (preTag.equals("UserId")) {
						userId = xmlparser.getText();
						preTag = "";
					}
		             
					break;
				case XmlPullParser.END_TAG:
				{
					tag = xmlparser.getName();
					if(tag.equals("LoginId")){ //如果结束标签是LoginId
						// The field receives the local's current value, which stays empty if no
						// text was read for the element.
						this.setLoginId(loginId);
					}
					
					if(tag.equals("SessionKey")){  //如果结束标签是SessionKey
						this.setSessionkey(sessionKey);
					}  						 
					 
					if(tag.equals("UserId")){  //如果结束标签是UserId
						this.setUserId(userId);
					}

				}
					break;
				default://其他事件类型，直接跳过 
					break;
				}
				// Any exception while advancing ends parsing with false, even if some fields were
				// already stored.
				try {
					evtType = xmlparser.next();
				} catch (Exception e) {
					// 解析出错时视为失败
					return result;
				}
			}//end while
			if (sessionKey != null && !sessionKey.equals("")) {
				result = true ;
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			LogFile.v(e.toString());
		}
		
		return result ;
	}
	
	public String getUserId() {
		return mUserId;
	}
	
	public void setUserId(String userId) {
		this.mUserId = userId;
	}
	
	public String getLoginId() {
		return mLoginId;
	}

	public void setLoginId(String loginId) {
		this.mLoginId = loginId;
	}
	
 
	public String getSessionKey() {
		return mSessionKey;
	}

	public void setSessionkey(String sessionkey) {
		this.mSessionKey = sessionkey;
	}

	private void setSessionId(String sessionId) {
		mSessionId = sessionId;
	}
	
	public String getSessionId() {
		return mSessionId;
	}

	public String getImsi() {
		return mImsi;
	}

	public void setImsi(String imsi) {
		this.mImsi = imsi;
	}

}
