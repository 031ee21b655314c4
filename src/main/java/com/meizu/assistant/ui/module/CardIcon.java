package com.meizu.assistant.ui.module;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Class that holds a card icon.
 */
public class CardIcon {

    private final Bitmap bitmap;
    private final Drawable drawable;
    private final IconKind kind;

    /**
     * Stores the arguments as given; none is checked for null.
     */
    public CardIcon(Bitmap bitmap, Drawable drawable, IconKind kind) {
        this.bitmap = bitmap;
        this.drawable = drawable;
        this.kind = kind;
    }

    /**
     * Has no members and does not override equals, so two instances differ only by identity.
     */
    public static class IconKind {
    }

    /**
     * Returns the icon bitmap.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }


    /**
     * Returns the icon drawable.
     */
    public Drawable getDrawable() {
        return drawable;
    }
    /**
     * Returns the kind of the icon.
     */
    public IconKind getKind() {
        return kind;
    }

}
