/*
 * A LinearLayout that builds a single ThumbsUpView from the extras of an Intent passed through a
 * remotable setter. Each call replaces any earlier child. Child and padding clipping are turned
 * off so the child may draw outside its bounds.
 */
package com.meizu.assistant.remote;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

@RemoteViews.RemoteView
public class ThumbsUpContainer extends LinearLayout {

    private ThumbsUpView thumbsUpView;
    private int highlightColor;

    public ThumbsUpContainer(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbsUpContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setClipChildren(false);
        setClipToPadding(false);
        removeAllViews();
        // The highlight color is given to every ThumbsUpView as its circle color.
        highlightColor = Color.parseColor("#4592FF");
    }

    @RemotableViewMethod
    public void setIntent(Intent intent) {
        removeAllViews();

        // Missing id extras read as 0 and the flag reads as false. The three ids are decoded
        // against this view's own resources.
        int ringResId = intent.getIntExtra("ring_resource_id", 0);
        int nonThumbsUpResId = intent.getIntExtra("nothumbsup_resource_id", 0);
        int thumbsUpResId = intent.getIntExtra("thumbsup_resource_id", 0);
        boolean hasThumbsUp = intent.getBooleanExtra("has_thumbsup", false);
        // The string stored under this key becomes the action of the broadcast sent when the
        // animation finishes.
        String endIntent = intent.getStringExtra("ACTION_WORLD_CUP_THUMBS_UP");

        Bitmap ringBitmap = BitmapFactory.decodeResource(getResources(), ringResId);
        Bitmap nonThumbsUpbitmap = BitmapFactory.decodeResource(getResources(), nonThumbsUpResId);
        Bitmap thumbsUpbitmap = BitmapFactory.decodeResource(getResources(), thumbsUpResId);

        thumbsUpView = new ThumbsUpView(getContext(), hasThumbsUp, thumbsUpbitmap, nonThumbsUpbitmap, ringBitmap);
        thumbsUpView.setCircleColor(highlightColor);

        thumbsUpView.setEndIntent(endIntent);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A click starts the animation on whichever view the field holds at the time of the click.
        thumbsUpView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (thumbsUpView != null) {
                    thumbsUpView.startThumbsUp();
                }
            }
        });
        addView(thumbsUpView, lp);
    }
}
