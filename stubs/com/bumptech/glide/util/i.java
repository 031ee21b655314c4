/*
 * Stand-in for the obfuscated name of Glide's Util: b(value[, accumulator]) folds ints into a hash.
 */
package com.bumptech.glide.util;

public class i {
    public static int b(int value) {
        return b(value, 17);
    }

    public static int b(int value, int accumulator) {
        return accumulator * 31 + value;
    }
}
