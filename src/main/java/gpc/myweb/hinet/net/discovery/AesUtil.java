/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, taking both key and
 * IV from one string. Any failure, such as corrupt or truncated ciphertext, returns null instead
 * of throwing.
 */
package gpc.myweb.hinet.net.discovery;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesUtil {
	public static byte[] encrypt(byte[] data, String key) {
		return encryptWithLength(data, key, data.length);
	}
	
	/**
	 * Only the first dLen bytes are encrypted, and padding rounds the output up to the next
	 * 16-byte multiple, so 20 bytes give 32 and exactly 16 also give 32.
	 */
	private static byte[] encryptWithLength(byte[] data, String key, int dLen) {
		byte[] result_data = null;
		byte[] input_data = null;
		
		try {
			if (dLen == data.length) input_data = data;
			else {
				input_data = new byte[dLen];
				System.arraycopy(data, 0, input_data, 0, dLen);
			}
			
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			byte[] key_data = new byte[32];
			
			byte[] b = key.getBytes("UTF-8");
			int nLen = b.length;
			System.arraycopy(b, 0, key_data, 0, nLen > key_data.length ? key_data.length : nLen);
			
			SecretKeySpec keySpec = new SecretKeySpec(key_data, "AES");
			// The UTF-8 key bytes fill a 32-byte AES-256 key, cut off after 32 bytes and padded
			// with zero bytes below that. The IV reuses the key's first 16 bytes, so both sides
			// need only the same key string.
			IvParameterSpec iv = new IvParameterSpec(key_data, 0, 16);
			
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
			
			result_data = cipher.doFinal(input_data);
		}
		catch (Exception ex) {
		}
			
		return result_data;
	}
	
	/**
	 * dLen counts the valid bytes in data, such as a socket read result; a value of -1 fails
	 * inside the try and returns null.
	 */
	public static byte[] decrypt(byte[] data, String key, int dLen) {
		byte[] result_data = null;
		byte[] input_data = null;
		
		try {
			if (dLen == data.length) input_data = data;
			else {
				input_data = new byte[dLen];
				System.arraycopy(data, 0, input_data, 0, dLen);
			}
			
			System.arraycopy(data, 0, input_data, 0, dLen);
			
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			byte[] key_data = new byte[32];
			
			byte[] b = key.getBytes("UTF-8");
			int nLen = b.length;
			System.arraycopy(b, 0, key_data, 0, nLen > key_data.length ? key_data.length : nLen);
			
			SecretKeySpec keySpec = new SecretKeySpec(key_data, "AES");
			IvParameterSpec iv = new IvParameterSpec(key_data, 0, 16);
			
			cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
			
			result_data = cipher.doFinal(input_data);
		}
		catch (Exception ex) {
		}
		
		return result_data;
	}
}
