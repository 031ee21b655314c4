/*
 * A TextView that RemoteViews may inflate and drive through three remotable setters. Each setter
 * replaces the view's typeface: one loads a font file from a path, and the other two choose
 * between two family names by a boolean.
 */
package com.meizu.assistant.remote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
@RemoteViews.RemoteView
public class TypefaceTextView extends TextView {

    public TypefaceTextView(Context context) {
        super(context);
    }

    public TypefaceTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TypefaceTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TypefaceTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Any exception while loading the path is logged as a warning, and the current typeface stays
     * in place.
     */
    @android.view.RemotableViewMethod
    public void setTypefaceFile(String path) {
        try {
            Typeface typeface = Typeface.createFromFile(path);
            setTypeface(typeface);
        } catch (Exception e) {
            Log.w("TypefaceTextView", "setTypefaceFile error!!", e);
        }
    }

    /**
     * true selects the medium sans-serif family and false the regular one, both in NORMAL style.
     */
    @android.view.RemotableViewMethod
    public void setTextFontFamily(boolean type) {
        Typeface familyType;
        if (type) {
            familyType = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        } else {
            familyType = Typeface.create("sans-serif", Typeface.NORMAL);
        }

        if (familyType != null) {
            setTypeface(familyType);
        }
    }



    /**
     * true selects the first family name below and false the second, both in NORMAL style.
     * setTypeface is skipped if creation yields null.
     */
    @android.view.RemotableViewMethod
    public void setNumberFontFamily(boolean type) {
        Typeface familyType;
        if (type) {
            familyType = Typeface.create("SFPRO-bold", Typeface.NORMAL);
        } else {
            familyType = Typeface.create("SFDIN-medium", Typeface.NORMAL);
        }

        if (familyType != null) {
            setTypeface(familyType);
        }
    }
}
