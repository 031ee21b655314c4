package com.meizu.assistant.tools;

import java.util.Arrays;

/**
 * A regular growable array-based list for primitive double values.
 */
public class DoubleList implements Cloneable {

    private double[] data;
    private int size;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public DoubleList() {
        this(10);
    }

    /**
     * A negative capacity throws NegativeArraySizeException. With capacity 0, the first add grows
     * the array to 12.
     */
    public DoubleList(int capacity) {
        data = new double[capacity];
        size = 0;
    }

    /**
     * Append an element
     * @param value the element to add
     */
    public void add(double value) {
        insert(size, value);
    }

    /**
     * Insert an element. Current elements at that place and beyond are pushed
     * back.
     * @param index where to insert the element
     * @param value the element to insert
     */
    public void insert(int index, double value) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException();
        }
        ensureCapacity(1);
        // Appending at the end needs no shift.
        if (size - index != 0) {
            // copy elements after the insertion point to a higher index
            System.arraycopy(data, index, data, index + 1, size - index);
        }
        // now add the new element
        data[index] = value;
        size++;
    }

    /**
     * Grow the list capacity to accomodate for a certain number of additional
     * elements.
     * @param count the number of additional elements
     */
    private void ensureCapacity(int count) {
        // Grows when the used slots reach the array length, so one slot always stays free. With
        // the default capacity, size 9 already triggers growth.
        if (size + count >= data.length) {
            // Small lists add 12 slots, others grow by half, e.g. size 9 becomes 13.
            int newSize = size < 6 ? size + 12 : size + (size >> 1); // *1.5
            // Ensures room for the whole requested count even when the step is smaller.
            if (newSize < size + count) {
                newSize = size + count;
            }
            double[] newList = new double[newSize];
            System.arraycopy(data, 0, newList, 0, size);
            data = newList;
        }
    }

    /**
     * Creates a copy of this list.
     * @return a copy.
     * @throws CloneNotSupportedException if the clone method is not supported.
     */
    public DoubleList copy() throws CloneNotSupportedException {
        DoubleList nl = (DoubleList) super.clone();
        // super.clone copies size but shares the array, so the array is cloned to keep the two
        // lists independent.
        nl.data = (double[]) data.clone();
        return nl;
    }

    /**
     * @return the current number of elements in the list
     */
    public int size() {
        return size;
    }

    /**
     * Convert the list to an array of doubles.
     * @return a new array of the list's size containing copies of the list elements
     */
    public double[] toArray() {
        return Arrays.copyOf(data, size);
    }
}
