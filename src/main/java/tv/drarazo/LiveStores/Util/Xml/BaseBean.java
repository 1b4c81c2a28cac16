/*
 * Holds the result of a server reply: a success flag, a code, a description and the raw text. The
 * String constructor calls resolveRst, which runs parseResultInfo. That method first tries the
 * "[{...}]" form through jsParseResult. If that form is absent, it reads ResultCode/ResultDesc
 * tags, then a "ret=" query-string form, then a "returnCode:" form, and each later match
 * overwrites the code from an earlier one. An empty reply sets RST_NULL_ERROR and marks failure.
 */
package tv.drarazo.LiveStores.Util.Xml;

import java.util.HashMap;
import java.util.Map;

import tv.drarazo.LiveStores.Lib.MyTools;

public class BaseBean {
    protected boolean mSuc = false;
    protected String desc = "";
    protected int rstCode;
    protected String rstStr = "";
    protected int httpStatus;
    private Map<String, String> mapRst = new HashMap<String, String>();

	static final int XML_PARSER_ERROR = -1000;
	static final int RST_NULL_ERROR = -1001;

	public BaseBean() {

	}

	public BaseBean(String rst) {
		resolveRst(rst);
	}

	public int getRstCode() {
		return rstCode;
	}

	public void setRstCode(int rstCode) {
		this.rstCode = rstCode;
	}

    public boolean isSuc() {
        return mSuc;
    }

    public void setmSuc(boolean mSuc) {
        this.mSuc = mSuc;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getRstStr() {
        return rstStr;
    }

    public void setRstStr(String rstStr) {
        this.rstStr = rstStr;
    }
    
	public int getHttpStatus() {
		return httpStatus;
	}

	public void setHttpStatus(int httpStatus) {
		this.httpStatus = httpStatus;
	}

	public Map<String, String> getMapRst() {
		return mapRst;
	}

	public void setMapRst(Map<String, String> mapRst) {
		this.mapRst = mapRst;
	}

	public String unshell(String string){
        // Removes CDATA markers around a value. Input that MyTools.isEmpty treats as empty gives
        // "".
        return MyTools.isEmpty(string) ? "" : string.replace("<![CDATA[", "").replace("]]>","");
    }

    public int splitKVtoMap(String str, String sFieldFlag, String sKVFlag, Map<String, String> mapSplited) {
        String[] saRet;
        String[] sTmp;
        int nCount;
        int i ;
        // Returns 0 without touching the map when any argument is null. Both separators are
        // regular expressions for String.split, so characters such as "|" or "." need escaping.
        // Pieces that don't split into exactly two parts are skipped, and for a repeated key the
        // last value wins. For example, "a=1&b=2&c" with "&" and "=" gives {a=1, b=2} and returns
        // 2.
        if(null == mapSplited || null == str || null == sKVFlag || null == sFieldFlag) {
            return 0;
        }
        saRet = str.split(sFieldFlag);
        nCount = saRet.length;
        mapSplited.clear();
        for(i = 0; i < nCount; i++) {
            sTmp = saRet[i].split(sKVFlag);
            if(null == sTmp || sTmp.length != 2) {
                continue;
            }
            mapSplited.put(sTmp[0], sTmp[1]);
        }
        return mapSplited.size();
    }

    /**
     * Handles replies that contain "[{". It takes the text after the first "[{" up to the first
     * "}]", drops quotes, and reads status and info. Example: [{"status":"0","info":"ok"}] gives
     * rstCode 0, mSuc true and desc "ok"; a missing or non-numeric status leaves rstCode -1.
     */
    public boolean jsParseResult(String rst){
		if(rst.indexOf("[{") < 0){
        	return false; 
		}
    	
    	// If "}]" is missing or comes before "[{", substring throws
    	// StringIndexOutOfBoundsException, and this method does not catch it.
    	int end = rst.indexOf("}]");
    	rstCode = -1;
    	String parStr = rst.substring(rst.indexOf("[{") + 2, end).replace("\"", "");
    	HashMap<String, String> m = new HashMap<String, String>();
    	MyTools.SplitKVtoMap(parStr, ",", ":", m);
    	String status = m.get("status");
    	try {
    		rstCode = Integer.parseInt(MyTools.replaceBlank(status));
    	} catch (NumberFormatException e) {
    	}

        desc = m.get("info");
        desc = MyTools.replaceBlank(desc);
    	if (rstCode == 0){
        	mSuc = true;
        } else {
        	mSuc = false;
        }
    	
    	return true;
	}

    public void parseResultInfo(String rstString){
    	// mSuc starts as true, and only the failure branches clear it. A non-empty reply that
    	// matches none of the forms stays successful, with rstCode left unchanged.
    	mSuc = true;
    	rstStr = rstString;
    	if(MyTools.isEmpty(rstString)){
    		mSuc = false;
    		rstCode = RST_NULL_ERROR;
    	} else {
    		if (!jsParseResult(rstString)) {
				String value = getValueForKey(rstString, "ResultCode");
				rstStr = desc = getValueForKey(rstString, "ResultDesc");
				if (null != value) {
					// A ResultCode that is not numeric throws NumberFormatException out of this
					// call, and out of the constructor too.
					rstCode = Integer.parseInt(value);
					if (0 == rstCode) {
					} else {
						mSuc = false;
					}

				}
				// For example, "ret=3&msg=x" gives rstCode 3, mSuc false, and desc set to the
				// whole string. If "ret=" appears but no field has the exact key "ret",
				// parseInt(null) throws.
				if (rstString.indexOf("ret=") >= 0) {
					HashMap<String, String> m = new HashMap<String, String>();
					MyTools.SplitKVtoMap(rstString, "&", "=", m);
					rstCode = Integer.parseInt(m.get("ret"));
					desc = rstString;
					rstStr = rstString;
					if (rstCode == 0) {
					} else {
						mSuc = false;
					}
					desc = rstString;
				}
				if (rstString.indexOf("returnCode:") >= 0) {
					// For example, "{returnCode:0,desc:ok}" loses its braces and gives rstCode 0
					// with desc "ok".
					String str = rstString.replace("{", "").replace("}", "");
					HashMap<String, String> m = new HashMap<String, String>();
					MyTools.SplitKVtoMap(str, ",", ":", m);
					rstCode = Integer.parseInt(m.get("returnCode"));
					desc = m.get("desc");

					if (rstCode == 0) {
					} else {
						mSuc = false;
					}
				}

				int nIdx = rstString.indexOf("<?xml");
				if (nIdx > 0) {
					String tmp = rstString.substring(nIdx);
				}
			}
		}
    }
    
	/**
	 * 在包含指定信息字段XML字符串中，获取 keyname 的值 string_xml=<key>value</key>
	 */
	public String getValueForKey(String string_xml, String keyname) {

		if (string_xml == null || keyname == null)
			return null;
		String startFlag = "<" + keyname + ">";
		String endFlag = "</" + keyname + ">";

		int index = string_xml.indexOf(startFlag);
		int eIndex = string_xml.indexOf(endFlag);

		// Uses the first start tag and the first end tag. A tag with attributes does not match the
		// exact "<key>" text, and an end tag placed before the start tag makes substring throw.
		// For example, "<A>1</A>" with key "A" gives "1".
		if (index >= 0 && eIndex >= 0) {
			String flag = string_xml
					.substring(index + startFlag.length(), eIndex)
					.replace("<![CDATA[", "").replace("]]>", "");
			return flag;
		}

		return null;

	}
    
    public boolean resolveRst(String rst){
    	// Returns the success flag that parseResultInfo just set.
    	parseResultInfo(rst);
    	
    	return mSuc;
    }
}
