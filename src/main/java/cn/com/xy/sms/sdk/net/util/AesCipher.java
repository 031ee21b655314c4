/*
 * Encrypts and decrypts through one shared helper that builds a new Cipher for each call and
 * passes every failure on to the caller.
 */
package cn.com.xy.sms.sdk.net.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with PKCS#5 padding, the cipher of the SDK's token requests (key and iv from the token).
 */
public final class AesCipher {

	public static byte[] encrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
		return run(Cipher.ENCRYPT_MODE, data, key, iv);
	}

	public static byte[] decrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
		return run(Cipher.DECRYPT_MODE, data, key, iv);
	}

	private static byte[] run(int mode, byte[] data, byte[] key, byte[] iv) throws Exception {
		// A Cipher keeps state between operations, so a new one is made for each call instead of
		// being shared.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The key's length selects the AES variant (16, 24 or 32 bytes), and the iv must be 16
		// bytes; other lengths make init throw.
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		// Decrypting with the wrong key or iv usually throws a padding error here.
		return cipher.doFinal(data);
	}
}
