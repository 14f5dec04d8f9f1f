/*
 * Encrypts a UTF-8 string with DES in ECB mode with PKCS5 padding and returns the ciphertext as
 * lowercase hex, two characters per byte. Any failure is rethrown as an unchecked
 * RuntimeException. ecodeDefault uses DEFAULT_KEY.
 */
package com.selvovel.www.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密(ECB/PKCS5),输出十六进制,可直接放在url中
 */
public class DES {

	/** 默认密钥,与登录所用相同 */
	private static final String DEFAULT_KEY = "YOUR_DES_KEY";

	public static String encodeOneKey(String data, String key) {
		try {
			SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8")));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			byte[] bytes = cipher.doFinal(data.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff stops sign extension, so byte -1 prints as "ff"; a 5-byte
				// input pads to 8 bytes, giving 16 hex characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String ecodeDefault(String data) {
		return encodeOneKey(data, DEFAULT_KEY);
	}
}
