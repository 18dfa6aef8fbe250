/*
 * Produces the lowercase hex MD5 digest of a string's UTF-8 bytes.
 */
package com.renvanex.passport.network;

import java.security.MessageDigest;

public class SignatureUtil {

	/**
	 * <p>
	 * description: MD5签名
	 * </p>
	 * 
	 * @param source
	 *            待签名字符串
	 * @return 小写十六进制的MD5值
	 */
	public static String sign(String source) {
		StringBuilder builder = new StringBuilder();
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(source.getBytes("UTF-8"));
			for (byte b : bytes) {
				// Masking and %02x keep leading zeros, so each byte becomes two characters.
				builder.append(String.format("%02x", b & 0xff));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception, including a null source, yields an empty string.
		return builder.toString();
	}

}
