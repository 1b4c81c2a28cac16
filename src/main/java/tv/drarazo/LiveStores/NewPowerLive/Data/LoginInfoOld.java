/*
 * Legacy login client that requests a URL, optionally with a query built from a parameter map, and
 * reads SessionKey and sendPhone pairs from a form-style reply into sessionKey and phone. Both
 * init overloads store the final URL in mUrl, fetch it with the inherited get and return
 * decordeResult's verdict. The getters are therefore meaningful only after init returns true.
 */
package tv.drarazo.LiveStores.NewPowerLive.Data;

import java.net.URLEncoder;
import java.util.Map;

import tv.drarazo.LiveStores.Http.HttpClient;
import tv.drarazo.LiveStores.Http.HttpException;
import tv.drarazo.LiveStores.Http.ResponseException;

public class LoginInfoOld extends HttpClient
{	
	private String phone;		//登录用户的手机号码
	private String sessionKey;
	private String mUrl; 
	
	public boolean init(String url)throws ResponseException, HttpException
	{
		mUrl = url;
		String rsId = this.get(mUrl).asString();
		return decordeResult(rsId);
	}
	
	public boolean init(String url, Map<String,String> parms) throws ResponseException, HttpException 
	{
		mUrl = url;
		StringBuffer strUrl = new StringBuffer(mUrl + "?");
		for (String item: parms.keySet()) 
	     {  
	         strUrl.append(item);
	         strUrl.append("=");
	         // The single-argument URLEncoder.encode uses the platform default charset, whereas
	         // LoginInfo passes UTF-8 explicitly.
	         strUrl.append(URLEncoder.encode(parms.get(item)));
	         strUrl.append("&");
	     } 	
		// Removes the trailing &, or the ? when the map is empty.
		mUrl=strUrl.substring(0, strUrl.length()-1);
		String rsId = this.get(mUrl).asString();
		return decordeResult(rsId);
	}
	
	/*
	* 接口返回示例，SessionKey=xxx&sendPhone=xxx
	* @type private
	*/
	private boolean decordeResult(String context)
	{
		// Starts true and is cleared when the reply is null or empty, or when either field is
		// still empty after parsing. Pairs that do not split into exactly two parts on = are
		// ignored, so SessionKey= with no value is skipped.
		boolean rtn=true;
		if((null != context ) && (!context.equals("")))
		{
			String[] keyArray = context.trim().split("&");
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
							phone=temp[1];
						}
					}
				}
			}
			if((sessionKey== null)||(sessionKey.equals(""))||(phone == null)||(phone.equals("")))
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
	
	public String getPhone()
	{
		return phone;
	}
	
	public void setPhone(String phone)
	{
		this.phone = phone;
	}
			
	public String getSessionKey()
	{
		return sessionKey;
	}

	public void setSessionKey(String sessionKey)
	{
		this.sessionKey = sessionKey;
	}
}
