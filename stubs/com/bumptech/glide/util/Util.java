/*
 * Stand-in for Glide's Util: hashCode(value[, accumulator]) folds ints into a hash.
 */
package com.bumptech.glide.util;

public class Util {
    public static int hashCode(int value) {
        return hashCode(value, 17);
    }

    public static int hashCode(int value, int accumulator) {
        return accumulator * 31 + value;
    }
}
