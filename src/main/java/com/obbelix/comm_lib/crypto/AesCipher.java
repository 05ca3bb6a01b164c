/*
 * Encrypts and decrypts with AES in ECB mode with PKCS5 padding, using two Cipher objects built
 * once in the constructor from a key string. The string methods hex-encode ciphertext on the way
 * out and decode it on the way in, so for the same key decrypt(String) undoes encrypt(String).
 */
package com.obbelix.comm_lib.crypto;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 
 * AesCipher
 * 
 * AES/ECB/PKCS5Padding 加解密，字符串形式的密文以16进制表示
 * 
 */
public class AesCipher {

	private static String defaultKey = "PLACEHOLDER_AES_KEY";
	private Cipher encryptCipher = null;
	private Cipher decryptCipher = null;

	public AesCipher() throws Exception {
		this(defaultKey);
	}

	/**
	 * The key string's bytes are used directly as the AES key, so Cipher.init throws unless there
	 * are 16, 24 or 32 of them. Cipher objects are not thread-safe, so one instance must not be
	 * used by two threads at once.
	 */
	public AesCipher(String strKey) throws Exception {
		Key key = createKey(strKey.getBytes());
		encryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		encryptCipher.init(Cipher.ENCRYPT_MODE, key);
		decryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		decryptCipher.init(Cipher.DECRYPT_MODE, key);
	}

	/**
	 * 将字节转换成16进制字符串
	 * 
	 * @return 16进制字符串如："ff12aa678b7e"
	 */
	public static String toHexString(byte[] bytes) throws Exception {

		int nLen = bytes.length;
		StringBuffer sBuffer = new StringBuffer(nLen * 2);
		int temp = 0;

		for (int nIdx = 0; nIdx < nLen; nIdx++) {

			temp = bytes[nIdx];
			// Maps a signed byte into 0..255: -1 becomes 255 and prints as "ff", while 10 is
			// padded below to "0a".
			while (temp < 0) {
				temp += 256;
			}

			if (temp < 16) { // 如果小于十六,则添加一个零占位
				sBuffer.append("0");
			}

			sBuffer.append(Integer.toString(temp, 16));
		}

		return sBuffer.toString();
	}

	/**
	 * 根据16进制字符串转换成字节数组
	 * 
	 * @param strHex
	 *            : 如："ff12aa678b7e"
	 */
	public static byte[] hexStringToBytes(String strHex) throws Exception {

		byte[] tmp = strHex.getBytes();
		int nLen = tmp.length;
		byte[] bytes = new byte[nLen / 2];

		for (int a = 0; a < nLen; a += 2) {

			// Each pair of characters becomes one byte, so "ff12" gives {-1, 18}. An odd-length
			// input throws when it reaches the last single character.
			String b = new String(tmp, a, 2);

			bytes[a / 2] = (byte) Integer.parseInt(b, 16);
		}

		return bytes;
	}

	/**
	 * 创建key
	 */
	private Key createKey(byte[] keyBytes) throws Exception {
		return new SecretKeySpec(keyBytes, "AES");
	}

	/**
	 * 加密方法（字符串）
	 */
	public String encrypt(String strInput) throws Exception {
		return toHexString(encrypt(strInput.getBytes()));
	}

	/**
	 * 加密方法（字节数组）
	 */
	public byte[] encrypt(byte[] bytes) throws Exception {
		// doFinal resets the cipher when it finishes, so the same object can serve the next call.
		return encryptCipher.doFinal(bytes);
	}

	/**
	 * 解密方法（字符串）
	 */
	public String decrypt(String strInput) throws Exception {
		// The decrypted bytes are turned back into text with the platform default charset, the
		// same charset getBytes() uses in encrypt(String).
		return new String(decrypt(hexStringToBytes(strInput)));
	}

	/**
	 * 解密方法（字节数组）
	 */
	public byte[] decrypt(byte[] bytes) throws Exception {
		return decryptCipher.doFinal(bytes);
	}
}
