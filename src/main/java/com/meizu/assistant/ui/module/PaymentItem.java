/*
 * Holds one row of a payment list: an id, a type code and three display texts fixed at
 * construction, plus a checked flag and a button intent that can be changed later.
 */
package com.meizu.assistant.ui.module;

import android.content.Intent;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class PaymentItem {
    public final long _id;
    public final int itemType;
    public final CharSequence title;
    public final CharSequence summary;
    public final CharSequence btnTv;
    public boolean checked;
    public Intent btnIntent;

    /**
     * Stores every argument as given, with no checks on null texts or a null intent.
     */
    public PaymentItem(long _id,
                       int itemType,
                       CharSequence title,
                       CharSequence summary,
                       CharSequence btnTv,
                       boolean checked,
                       Intent btnIntent) {
        this._id = _id;
        this.itemType = itemType;
        this.title = title;
        this.summary = summary;
        this.btnTv = btnTv;
        this.checked = checked;
        this.btnIntent = btnIntent;
    }
}
