/*
 * Fold states none, collapsed and expanded, each carrying the int 0, 1 or 2, read through
 * getValue.
 */
package com.meizu.assistant.cardsdk;

public class CardFoldTypes {
    public static enum FoldType {
        FOLD_TYPE_NONE(0), FOLD_TYPE_COLLAPSED(1), FOLD_TYPE_EXPANED(2);
        private int value;

        FoldType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
