/*
 * Turns a server response string into a result code, a description and a success flag that callers
 * read back. resolveRst passes the text to parseResultInfo. That method first tries the bracketed
 * form read by jsParseResult. Otherwise it reads an XML ResultCode and ResultDesc, then a ret=
 * query form, then a returnCode: form, and a later match overwrites the code set by an earlier
 * one. Subclasses override resolveRst with their own parsing.
 */
package tv.drarazo.LiveStores.Protocol.Bean;

import java.util.HashMap;
import java.util.Map;

import tv.drarazo.LiveStores.Lib.MyTools;
import tv.drarazo.LiveStores.Protocol.BaseProtocol;

public class BaseBean extends BaseProtocol {
	protected boolean mSuc = false;
	static final int XML_PARSER_ERROR=-1000;
	/**
	 * Stored in rstCode when parseResultInfo receives an empty response.
	 */
	static final int RST_NULL_ERROR=-1001;
	protected int rstCode;
	protected String desc = "";
	protected String rstStr="";
	protected int httpStatus;

	private Map<String, String> mapRst = new HashMap<String, String>();

	/**
	 * Parses at once; the no-argument constructor leaves every result field at its default until
	 * resolveRst is called.
	 */
	public BaseBean(String rst) {
		super();
		resolveRst(rst);
	}

	public BaseBean() {
		super();
	}

	public int getRstCode() {
		return rstCode;
	}

	/**
	 * Removes every CDATA opening and closing marker and keeps the inner text, so <![CDATA[abc]]>
	 * becomes abc.
	 */
	public String unshell(String string) {
		if (MyTools.isEmpty(string))
			return "";

		return string.replace("<![CDATA[", "").replace("]]>", "");
	}

	public boolean isSuc() {
		return mSuc;
	}

	public void setRstCode(int rstCode) {
		this.rstCode = rstCode;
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

	public void setRstStr(String rst) {
		this.rstStr = rst;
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

	/**
	 * 将源字符串(键值对)分割并保存到字典中
	 * 
	 * @param str
	 *            原始字符串
	 * @param sFieldFlag
	 *            字段分割符
	 * @param sKVFlag
	 *            键值分割符
	 * @param mapSplited
	 *            存放分割结果的map
	 * @return 分割后字典中字段个数
	 */
	public int splitKVtoMap(String str, String sFieldFlag, String sKVFlag,
			Map<String, String> mapSplited) {
		String[] saRet;
		int nCount;

		if (null == mapSplited || null == str || null == sKVFlag
				|| null == sFieldFlag)// 关键字参数不能为空
			return 0;

		saRet = str.split(sFieldFlag);// 获取分割后的数组
		nCount = saRet.length;// 获取字段的个数

		// The map is cleared before filling, and String.split reads both separators as regular
		// expressions. Example: a=1&b=2&c with & and = gives {a=1, b=2} and returns 2, because c
		// has no value. A repeated key keeps its last value and counts once.
		mapSplited.clear();// 先将map清空
		for (int i = 0; i < nCount; i++) {
			String[] sTmp = saRet[i].split(sKVFlag);// 分割包含键值对的字符串

			if (null != sTmp && 2 == sTmp.length)
				mapSplited.put(sTmp[0], sTmp[1]);
		}

		return mapSplited.size();
	}

	/**
	 * Reads the text between the first [{ and the first }] and drops double quotes, so
	 * [{"status":"0","info":"ok"}] becomes status:0,info:ok before splitting. Returns false only
	 * when [{ is absent. Otherwise rstCode stays -1 unless status parses as an int, and mSuc is
	 * true only for code 0.
	 */
	public boolean jsParseResult(String rst) {

		int last;
		String data;
		int idx;
		String sStatus;

		idx = rst.indexOf("[{");
		if (idx < 0) {
			return false;
		}

		last = rst.indexOf("}]");

		rstCode = -1;
		data = rst.substring(idx + 2, last);
		data = data.replace("\"", "");

		HashMap<String, String> map = new HashMap<String, String>();
		MyTools.SplitKVtoMap(data, ",", ":", map);

		sStatus = map.get("status");
		try {
			rstCode = Integer.parseInt(MyTools.replaceBlank(sStatus));
		} catch (NumberFormatException e) {
		}

		desc = map.get("info");
		desc = MyTools.replaceBlank(desc);

		if (rstCode == 0)
			mSuc = true;
		else
			mSuc = false;

		return true;
	}

	public void parseResultInfo(String rst) {

		// Success is assumed here, and only a non-zero code below clears it, so a response with
		// none of the recognised code fields counts as success.
		mSuc = true;
		rstStr = rst;

		if (MyTools.isEmpty(rst)) {
			mSuc = false;
			rstCode = RST_NULL_ERROR;
			return;
		} else if (jsParseResult(rst)) {
			// 返回的是JS格式结果
			return;
		} else {

			String key = "ResultCode";
			String sVal;

			sVal = getValueForKey(rst, key);
			key = "ResultDesc";
			rstStr = desc = getValueForKey(rst, key);

			if (sVal != null) {
				rstCode = Integer.parseInt(sVal);
				if (rstCode != 0) {
					mSuc = false;
				}
			}

			// In the ret= form the whole response is split on & and =, and desc and rstStr both
			// become the full response.
			if (rst.indexOf("ret=") >= 0) {
				HashMap<String, String> map = new HashMap<String, String>();
				MyTools.SplitKVtoMap(rst, "&", "=", map);

				rstCode = Integer.parseInt(map.get("ret"));
				desc = rst;
				rstStr = rst;
				if (rstCode != 0) {
					mSuc = false;
				}

				desc = rst;
			}

			if (rst.indexOf("returnCode:") >= 0) {
				// Braces are stripped so that a {returnCode:0,desc:ok} body splits on commas and
				// colons into plain pairs.
				rst = rst.replace("{", "").replace("}", "");
				HashMap<String, String> map = new HashMap<String, String>();
				MyTools.SplitKVtoMap(rst, ",", ":", map);

				rstCode = Integer.parseInt(map.get("returnCode"));
				desc = map.get("desc");
				if (rstCode != 0) {
					mSuc = false;
				}
			}

			int idxStart = rst.indexOf("<?xml");

			if (idxStart > 0) {
				rst = rst.substring(idxStart);
			}
		}
	}

	/**
	 * Takes the text between the first opening tag and the first closing tag for the key, minus
	 * CDATA markers, so <ResultCode>0</ResultCode> gives 0. Returns null when either tag is
	 * missing.
	 */
	public String getValueForKey(String rst, String key) {
		String sVal = null;

		if (rst == null || key == null)
			return null;

		String sPreTag = "<" + key + ">";
		String sAfterTag = "</" + key + ">";

		int idx = rst.indexOf(sPreTag);
		int lastIdx = rst.indexOf(sAfterTag);
		if (idx >= 0 && lastIdx >= 0) {
			sVal = rst.substring(idx + sPreTag.length(), lastIdx);

			sVal = sVal.replace("<![CDATA[", "");
			sVal = sVal.replace("]]>", "");
		}

		return sVal;
	}

	public boolean resolveRst(String rst) {
		parseResultInfo(rst);

		return mSuc;
	}
}
