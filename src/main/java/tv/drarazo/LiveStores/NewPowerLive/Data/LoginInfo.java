/*
 * Logs in by sending a GET request with query parameters and reading session details from the
 * reply. init builds the query from the parameter map, fetches it with the inherited get, and
 * first tries decordeResult, which reads LoginId, SessionKey and UserId elements from an XML body.
 * If that leaves no session key, it falls back to decordeResultByOld, which reads SessionKey and
 * sendPhone pairs from a form-style body. Parsed values land in the instance fields, so the
 * getters are meaningful only after init returns true.
 */
package tv.drarazo.LiveStores.NewPowerLive.Data;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.drarazo.LiveStores.Http.HttpClient;
import tv.drarazo.LiveStores.Http.HttpException;
import tv.drarazo.LiveStores.Http.ResponseException;

public class LoginInfo  extends HttpClient
{	
	/**
	 * Default endpoint, copied into mUrl by the constructor and used when init is given a null or
	 * empty url.
	 */
	private static final String logininfoUrl = "http://203.0.113.10/ShareClient/LoginInfo.aspx";
	
	private String userId;
	private String loginId;
	private String sessionKey;
	private String sessionId = "";
	private String imsi;

	private String mUrl; 
	public LoginInfo()
	{
		mUrl = logininfoUrl;
	}
	
	public boolean init(String url, Map<String,String> parms) throws ResponseException, HttpException, XmlPullParserException, IOException 
	{
		// A null or empty url keeps the current mUrl.
		if ((null != url)&&(!url.equals("")))
		{
			mUrl = url;
		}
		// Each entry is appended as key=value&, with values UTF-8 URL-encoded and keys left as
		// they are; for example {a: "x y"} appends a=x+y& before the trim below.
		StringBuffer strUrl = new StringBuffer(mUrl + "?");
		for (String item: parms.keySet()) 
	     {  
	    	 strUrl.append(item);
	         strUrl.append("=");
	         strUrl.append(URLEncoder.encode(parms.get(item), "UTF-8"));
	         strUrl.append("&");
	     } 	
		// Drops the last character, which is the trailing & or, for an empty map, the ? itself;
		// mUrl is then overwritten with the full request URL.
		mUrl=strUrl.substring(0, strUrl.length()-1);
		String rsId = this.get(mUrl).asString(); 
		// The legacy parser runs only when decordeResult returns false, meaning no non-empty
		// session key is held once the XML pass ends.
		if(decordeResult(rsId))
		{
			return true;
		}
		else
		{
			return decordeResultByOld(rsId);
		}
	}
	/**
	 * 此处返回的是xml数据格式，例如：
	 * <RET>
	 * 		<LoginId>100362</LoginId>
	 * </RET>
	*/
	public boolean decordeResult(String context)throws ResponseException, HttpException, XmlPullParserException, IOException 
	{
		boolean rtn=false;
	    
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();         
        
		XmlPullParser xmlparser = factory.newPullParser();          
  
        try
		{
			// The input is trimmed so whitespace before the first tag does not reach the parser; a
			// setInput failure is only printed, and parsing goes on.
			xmlparser.setInput(new StringReader(context.trim()));
		} catch (XmlPullParserException e1)
		{
			e1.printStackTrace();
		}
		int evtType = xmlparser.getEventType();
		String tag;                
		// m_preTag holds the last opened tag name so the next TEXT event can be routed to the
		// matching local. It is cleared once a text is taken, so later text outside the element is
		// not captured.
		String m_preTag = "";                
		String m_loginId = "";
        String m_sessionKey = "";
        String m_userId = "";        

		while (evtType != XmlPullParser.END_DOCUMENT) 
		{ 
	        switch (evtType) 
	        { 
	            case XmlPullParser.START_TAG : 
	                tag = xmlparser.getName(); 

                    m_preTag = tag;     
				break;

			    case XmlPullParser.END_TAG : 
				    tag = xmlparser.getName(); 
				    // Fields are written only at closing tags, so an element that never closes
				    // leaves its field unchanged; an element with no text stores the local, which
				    // is empty if no text has arrived.
				    if(tag.equals("LoginId"))
				    {
					    setLoginId(m_loginId);
				    }
				    if(tag.equals("SessionKey"))
				    {
					    setSessionkey(m_sessionKey);
				    }
				    if(tag.equals("UserId"))
				    {
					    setUserId(m_userId);
				    }
                break;

			    case XmlPullParser.TEXT :
			        if(m_preTag.equals("LoginId"))
                    {
                        m_loginId = xmlparser.getText();
                        m_preTag = "";
                    }
                    else 
                        if(m_preTag.equals("SessionKey"))
			        {
				        m_sessionKey = xmlparser.getText();
				        m_preTag = "";
			        } 
                    else 
                        if(m_preTag.equals("UserId"))
                        {
                            m_userId = xmlparser.getText();
                            m_preTag = "";
                        } 
				break;  
			    default : 
				    break; 
	        } 
	        try
		    {
			    // A failure while advancing returns false at once, skipping the session-key check,
			    // but fields already set at earlier end tags keep their new values.
			    evtType = xmlparser.next();
		    }catch(Exception e)
		    {
			    return rtn;
		    }
		}       		//end while
        // Success is judged on the sessionKey field, not on the local copy, so a key held from an
        // earlier call also counts.
        if(getSessionKey() != null && !getSessionKey().equals(""))
        {
			rtn = true;
	    }
		return rtn;
	}
	/**
	 * 兼容老版本
	   * @type private
	*/
	private boolean decordeResultByOld(String context)
	{
		// Splits the body on & and each part on =, keeping only parts with exactly one =.
		// SessionKey fills sessionKey and sendPhone fills loginId; for example
		// SessionKey=ab12&sendPhone=555&x returns true with loginId 555, and the lone x is
		// skipped.
		boolean rtn=true;
		if((null != context) && (!context.equals("")))
		{
			String[] keyArray = context.trim().split("&");// SessionKey=xxx&sendPhone=xxx
			if(keyArray.length!= 0)
			{
				for(int i=0;i<keyArray.length;i++)
				{
					String[] temp = keyArray[i].toString().trim().split("=");
					if((temp == null)||(temp.length != 2))
					{
						continue;
					}
					else
					{
						if(temp[0].toString().trim().equals("SessionKey"))
						{
							sessionKey=temp[1];
						}
						else if(temp[0].toString().trim().equals("sendPhone"))
						{
							loginId=temp[1];
						}
					}
				}
			}
			// Returns false for a null or empty body, or when either field is still null or empty
			// after the loop.
			if((sessionKey== null)||(sessionKey.equals(""))||(loginId == null)||(loginId.equals("")))
			{
				rtn =  false;
			}
		}
		else
		{
			rtn =  false;
		}
		return rtn;
	}

	/**
	 * Overrides the HttpClient getUserId, returning the UserId text stored by decordeResult, or
	 * null before one is stored.
	 */
	@Override
	public String getUserId() 
    {
		return userId;
	}

	public void setUserId(String userId)
    {
		this.userId = userId;
	}
	
	public String getLoginId()
	{
		return loginId;
	}
	
	public void setLoginId(String LoginId)
	{
		this.loginId = LoginId;
	}
	
	public String getSessionKey()
	{
		return sessionKey;
	}

	public void setSessionkey(String sessionKey)
	{
		this.sessionKey = sessionKey;
	}

	private void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}
	
	public String getSessionId() 
	{
		return sessionId;
	}
	
	public String getImsi()
	{
		return imsi;
	}
	
	public void setImsi(String imsi) 
	{
		this.imsi = imsi;
	}	
}
