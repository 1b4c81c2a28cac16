/*
 * Encrypts text with AES/CBC/PKCS5Padding under a fixed key and IV held as constants, returning
 * single-line Base64; the instance is created lazily on the first getInstance.
 */
package tv.drarazo.LiveStores.Lib;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密(CBC, PKCS5Padding),结果为Base64文本;服务器用同一密钥解密
 */
public class AESOperator {
	private static final String KEY = "LiveStoresRedPkt";
	private static final String IV = "0102030405060708";
	private static AESOperator instance = null;

	public static AESOperator getInstance() {
		if (instance == null) {
			instance = new AESOperator();
		}
		return instance;
	}

	public String encrypt(String src) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// KEY must encode to 16, 24 or 32 bytes and IV to 16 bytes in UTF-8, or init throws; a new
		// Cipher per call keeps calls independent.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"),
				new IvParameterSpec(IV.getBytes("UTF-8")));
		return Base64.encodeToString(cipher.doFinal(src.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
