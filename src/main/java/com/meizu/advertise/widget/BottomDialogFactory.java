/*
 * Builds and immediately shows a Flyme AlertDialog list, styled with the ShowAtBottom alert theme,
 * with per-item colors taken from colorStateLists and item clicks reported to the given listener;
 * the shown dialog is returned so callers can dismiss it.
 */
package com.meizu.advertise.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;

import com.meizu.advertise.R;

import flyme.support.v7.app.AlertDialog;

public class BottomDialogFactory {
    public static Dialog showDialog(Context context, CharSequence[] items, ColorStateList[] colorStateLists, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_ShowAtBottom).setIconAttribute(android.R.attr.alertDialogIcon).setItems(items, listener, true, colorStateLists).show();
    }
}
