/*
 * Holds the card's title, icon, expand arrow and status views, plus parallel button container and
 * label lists that templates pair by index.
 */
package com.meizu.flyme.quickcardsdk.cardcontext.holder;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CardViewHolder {
    public TextView titleView;
    public ImageView iconView;
    public ImageView expandIcon;
    public ArrayList<ViewGroup> buttonViews = new ArrayList<>();
    public ArrayList<TextView> buttonTexts = new ArrayList<>();
    public TextView statusView;
}
