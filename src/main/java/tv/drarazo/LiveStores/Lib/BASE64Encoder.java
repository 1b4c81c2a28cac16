/*
 * Uses DEFAULT flags, unlike the NO_WRAP output in AESOperator and HttpClient.
 */
package tv.drarazo.LiveStores.Lib;

import android.util.Base64;

/**
 * BASE64编码(每76个字符换行)
 */
public class BASE64Encoder {
	public String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.DEFAULT);
	}
}
