/*
 * Holds four public static byte arrays of 32, 28, 32 and 10 entries for other code to read; the
 * class contains no logic.
 */
package com.lorleza.geek.sdk;

public final class EncodedTables {
    /**
     * The constructor is empty and every field is static, so an instance carries no state.
     */
    public EncodedTables() {
    }
    static public final byte[] encodedBytesFirst  = new byte[]{57, -70, 19, 21, -105, 17, -66, 62, 58, -68, -68, 60, 62, -70, 58, -109, 18, 63,
            -65, -70, -72, -109, 16, -71, -72, 63, -106, -111, 56, -72, -109, -108};
    static public final byte[] encodedBytesSecond = new byte[]{-66, -71, 25, 25, -68, -66, 49, 63, 21, 31, -79, -72, -75, -75, 59, 50, 63, -75,
            -107, 23, -70, -74, -67, -68, -67, 48, -72, -33};
    static public final byte[] encodedBytesThird  = new byte[]{-69, -67, -65, -65, 20, -108, -67, 56, -110, 18, 57, 56, -110, 17, -111, 56, 56, 19,
            -67, 22, -69, -109, -72, 18, -112, -68, -68, -69, -69, 17, 17, -3};
    static public final byte[] encodedBytesFourth = new byte[]{51, 61, -70, -74, -67, -68, -67, 48, -72, 25};
}
