/*
 * Bag of task arguments keyed by name; values are stored as any object and converted when they are
 * read.
 */
package tv.drarazo.LiveStores.NewPowerLive;

import java.util.HashMap;

import tv.drarazo.LiveStores.Http.HttpException;

/** 任务参数：名称到值 */
public class TaskParams {
	private final HashMap<String, Object> params = new HashMap<String, Object>();

	public void put(String key, Object value) {
		params.put(key, value);
	}

	/** 取整数值；数值类型按 int 取，文字按十进制解析 */
	public int getInt(String key) throws HttpException {
		// A Double 3.9 gives 3, and the text " 42 " gives 42 after trim. A missing key becomes the
		// text "null", fails to parse and throws HttpException naming the key.
		Object v = params.get(key);
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		try {
			return Integer.parseInt(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			throw new HttpException(key + " is not an integer: " + v);
		}
	}
}
