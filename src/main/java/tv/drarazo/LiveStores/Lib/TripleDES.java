/*
 * Builds encrypted strings with a trailing checksum. EncryptString appends "$" and the result of
 * MD5Encrypt to the clear text. It then encrypts the combined text with AES in CBC mode and passes
 * the ciphertext to BASE64Encoder. MD5Encrypt wraps the clear text between the two keys and runs
 * it through BASE64Decoder before taking the MD5 digest.
 */
package tv.drarazo.LiveStores.Lib;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TripleDES {
	
	public static String EncryptString(String clearString, String desKey, String desIV, String md5Key1, String md5Key2) throws Exception {
		
		String strReturn = null;
		
		if(clearString == null || clearString.isEmpty()) {
			return strReturn;
		}
		
		String strClearWithMD5 = clearString + "$";
		strClearWithMD5 += MD5Encrypt(clearString, md5Key1, md5Key2);
		
		// The key and IV come from the default-charset bytes of desKey and desIV. AES needs a 16,
		// 24 or 32 byte key and a 16 byte IV, so any other length makes init throw.
		Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
		byte[] raw = desKey.getBytes();
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		IvParameterSpec iv = new IvParameterSpec(desIV.getBytes());
		c.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
		
		byte[] encrypted = c.doFinal(strClearWithMD5.getBytes("utf-8"));
		
		strReturn = new BASE64Encoder().encode(encrypted);
		
		return strReturn;
		
	}

    public static String MD5Encrypt(String clearString, String md5Key1, String md5Key2) throws Exception {
    	
		String strReturn = null;
		
		if(clearString == null|| clearString.isEmpty()) {
			return strReturn;
		}
		
		// A null key is treated as empty, so only the clear text reaches the decoder.
		if(md5Key1 == null) {
			md5Key1 = "";
		}
		
		if(md5Key2 == null) {
			md5Key2 = "";
		}
		
    	byte[] bytInput = new BASE64Decoder().decodeBuffer(md5Key1 + clearString + md5Key2);    	
    	MessageDigest md = java.security.MessageDigest.getInstance("MD5" );    	
    	// MD5 always yields 16 bytes, whatever the input length.
    	byte[] bytHash = md.digest(bytInput);    	
    	strReturn = new BASE64Encoder().encode(bytHash);
    	
    	return strReturn;
    	
    }
}
