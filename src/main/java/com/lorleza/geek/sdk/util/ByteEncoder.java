package com.lorleza.geek.sdk.util;

import android.util.Base64;

/**
 * scramble XORs each byte with the next plain byte and 0x71, then rotates it right by one bit. The
 * last byte uses scrambled[0] in place of a next byte.
 */
public final class ByteEncoder {
	/**
	 * 使用默认编码进行解扰并转为 {@link String}
	 * @param scrambled the scrambled bytes
	 * @return the original string
	 * @see #unscramble(byte[])
	 */
	public static String unscrambleToString(byte[] scrambled) {
		return new String(unscramble(scrambled));
	}
	
	/**
	 * Base64 编码并返回去掉首尾空白的结果
	 * @param data 源数据
	 * @param flag 传递给 {@link Base64#encode(byte[], int)}
	 * @return 编码后去掉首尾空白符的字符串
	 */
	public static String encodeBase64(byte[] data, int flag) {
		return new String(Base64.encode(data, flag)).trim();
	}


	/**
	 * 对给定的字符串进行扰动
	 * @param string 目标字符串
	 * @return 扰动后的字节数组
	 */
	public static byte[] scramble(String string) {
		final byte[] plain = string.getBytes();
		byte[] scrambled = new byte[plain.length];
		int j = 0x71;
		for (int i = 0; i < plain.length; ++i) {
			int c = 0x00;
			if (i == plain.length - 1) {
				c = (plain[i] ^ scrambled[0]) ^ j;
			} else {
				c = (plain[i] ^ plain[i + 1]) ^ j;
			}
			c &= 0x00ff;
			// This rotates right within 8 bits. For example, 0x03 becomes 0x180 | 0x01, which the
			// mask turns into 0x81.
			c = (c << 7) | (c >>> 1);
			scrambled[i] = (byte) (c & 0x00ff);
		}
		return scrambled;
	}
	
	/**
	 * 解扰动指定的字节数组
	 * @param scrambled 经 {@link #scramble(String)} 编码过的字节数组
	 * @return 原始数据
	 */
	public static byte[] unscramble(byte[] scrambled) {
		byte[] plain = new byte[scrambled.length];
		int j = 0x71;
		// Goes backwards because byte i needs plain[i + 1] to be recovered first.
		for (int i = scrambled.length - 1; i >= 0; --i) {
			int c = scrambled[i];
			c &= 0x00ff;
			c = (c >>> 7) | (c << 1);
			c &= 0x00ff;
			c = (c ^ (i == scrambled.length - 1 ? scrambled[0] : plain[i + 1])) & 0x00ff;
			c ^= j;
			plain[i] = (byte) c;
		}
		return plain;
	}
}
