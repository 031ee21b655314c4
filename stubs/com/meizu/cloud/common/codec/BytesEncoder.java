/*
 * Stand-in for the device maker's codec helper. Not that SDK: bytes as lower-case hex.
 */
package com.meizu.cloud.common.codec;

public class BytesEncoder {
    public static String encode(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
