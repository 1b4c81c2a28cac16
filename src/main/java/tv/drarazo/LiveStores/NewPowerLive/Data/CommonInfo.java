/*
 * Requests a URL through the inherited get and reports success when the reply text contains a
 * Result element holding 0. init stores the URL, fetches it and returns decodeResult's verdict,
 * which also sets the result field.
 */
package tv.drarazo.LiveStores.NewPowerLive.Data;

import tv.drarazo.LiveStores.Http.HttpClient;
import tv.drarazo.LiveStores.Http.HttpException;
import tv.drarazo.LiveStores.Http.ResponseException;

public class CommonInfo extends HttpClient
{
	private String mUrl;	
	private int result;
	// 0 :OK
	
	
	public boolean init(String url) throws ResponseException, HttpException
	{
		mUrl = url;
		return decodeResult(get(mUrl).asString());
	}
	
	private boolean decodeResult(String strcontext)
	{
		boolean rstb=false;
		// A null or empty reply returns false and leaves result as it was. The test is a plain
		// substring search, so the element may appear anywhere in the text.
		if((null != strcontext) && (!strcontext.equals("")))
		{
			String str = "<Result>0</Result>";
			if(strcontext.indexOf(str) != -1)
			{
				result=0;
				rstb=true;				
			}			
		}
		return rstb;
	}

	public int getResult() 
	{
		return result;
	}

	public void setResult(int result) 
	{
		this.result = result;	
	}
}
