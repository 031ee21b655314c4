/*
 * Growable list of primitive ints backed by an array plus a size count, with append, positional
 * insert, copy and export; only the first size slots of values are meaningful.
 */
package com.meizu.assistant.tools;

import java.util.Arrays;

public class IntList implements Cloneable {
    private int values[];
    private int size;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public IntList() {
        this(10);
    }

    public IntList(int initialCapacity) {
        values = new int[initialCapacity];
        size = 0;
    }

    public void add(int value) {
        insert(size, value);
    }

    /**
     * location may equal size, which appends. Elements from location onward shift one slot right:
     * [1,2,3] with insert(1,9) gives [1,9,2,3].
     */
    public void insert(int location, int value) {
        if (location < 0 || location > size) {
            throw new IndexOutOfBoundsException();
        }
        ensureCapacity(1);
        int count = size - location;
        if (count != 0) {
            System.arraycopy(values, location, values, location + 1, count);
        }
        values[location] = value;
        size++;
    }

    /**
     * Grows as soon as size + required reaches the current length, i.e. before the array would
     * become full. The new length is size + 12 for sizes under 6, otherwise size + size/2, but at
     * least size + required. Example: size 9 in length 10 gives 10 ≥ 10, so the array grows to 9 +
     * 4 = 13.
     */
    private void ensureCapacity(int required) {
        int s = size, l = s + required;
        if (l >= values.length) {
            int grown = s + ((s < 6) ? 12 : (s >> 1));
            int[] newData = new int[(grown > l ? grown : l)];
            System.arraycopy(values, 0, newData, 0, s);
            values = newData;
        }
    }

    public IntList copy() throws CloneNotSupportedException {
        // super.clone copies size but shares the same array, so the array is cloned to keep the
        // two lists independent.
        IntList copy = (IntList) super.clone();
        copy.values = values.clone();
        return copy;
    }

    public int size() {
        return size;
    }

    public int[] toArray() {
        // Returns a new array of exactly size elements, without the spare capacity.
        return Arrays.copyOf(values, size);
    }
}
