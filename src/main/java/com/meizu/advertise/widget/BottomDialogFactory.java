package com.meizu.advertise.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;

import com.meizu.advertise.R;

import flyme.support.v7.app.a_2;

public class BottomDialogFactory {
    public static Dialog showDialog(Context context, CharSequence[] items, ColorStateList[] colorStateLists, DialogInterface.OnClickListener listener) {
        return new a_2.a_3(context, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_ShowAtBottom).c(16843605).a(items, listener, true, colorStateLists).c();
    }
}
