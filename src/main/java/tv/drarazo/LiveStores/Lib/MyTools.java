/*
 * Static helpers for empty and phone-number checks, Uri-to-path lookup, key-value splitting and
 * whitespace removal.
 */
package tv.drarazo.LiveStores.Lib;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.Map;

public class MyTools {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 手机号:11位,1开头 */
	public static boolean isMobileNO(String mobiles) {
		// e.g. "13812345678" matches, while "+8613812345678" or a 10-digit number does not.
		return mobiles != null && mobiles.matches("^1\\d{10}$");
	}

	/** content://或file://的Uri转为文件路径 */
	public static String getRealPathFromURI(Uri uri, Context context) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Other schemes are looked up through the DATA column; no cursor or no row returns null.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	public static int SplitKVtoMap(String str, String fieldSep, String kvSep, Map<String, String> map) {
		if (str == null || map == null) {
			return 0;
		}
		map.clear();
		// Both separators are regular expressions, so "|" must be escaped; e.g. "a=1&b=2&c" with
		// "&" and "=" puts a and b and returns 2, skipping c, and a repeated key keeps its last
		// value.
		for (String field : str.split(fieldSep)) {
			String[] kv = field.split(kvSep);
			if (kv.length == 2) {
				map.put(kv[0], kv[1]);
			}
		}
		return map.size();
	}

	public static String replaceBlank(String str) {
		// Every whitespace character is removed, e.g. " a b\n" becomes "ab"; null yields "".
		return str == null ? "" : str.replaceAll("\\s*|\t|\r|\n", "");
	}
}
