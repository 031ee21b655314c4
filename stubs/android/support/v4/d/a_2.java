/*
 * Stand-in for the obfuscated name of android.support.v4.util.ArrayMap (support 28.0.0):
 * b(i) is keyAt, c(i) is valueAt.
 */
package android.support.v4.d;

import android.support.v4.util.ArrayMap;

public class a_2<K, V> extends ArrayMap<K, V> {

    public K b(int index) {
        return keyAt(index);
    }

    public V c(int index) {
        return valueAt(index);
    }
}
