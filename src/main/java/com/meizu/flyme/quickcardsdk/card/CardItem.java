/*
 * Base for grid card items, holding a type string set by subclass constructors plus a width and
 * height that default to 0.
 */
package com.meizu.flyme.quickcardsdk.card;

public abstract class CardItem {
    private String type;
    private int width;
    private int height;

    public void setType(String type) {
        this.type = type;
    }

    public int getWidth() {
        return width;
    }

    public CardItem setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public CardItem setHeight(int height) {
        this.height = height;
        return this;
    }


}
