/*
 * Returns the SHA-1 digest of the input's UTF-8 bytes as a 40-character lowercase hex string,
 * built two characters per digest byte.
 */
package com.rendazo.sx.positioning;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    public static String sha1(String input) throws NoSuchAlgorithmException {
        MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
        byte[] result = mDigest.digest(input.getBytes(Charset.forName("UTF-8")));
        StringBuffer sb = new StringBuffer();
        for (byte i : result) {
            // Masking turns a signed byte into 0 to 255, so byte -1 gives "ff" rather than
            // "ffffffff".
            int number = i & 0xff;
            String hex = Integer.toHexString(number);
            // Pads single digits, so 10 becomes "0a" and every byte stays two characters.
            if (hex.length() < 2) {
                sb.append(0);

            }
            sb.append(hex);
        }
        return sb.toString();
    }

}
