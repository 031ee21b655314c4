// Stand-in for the device maker's EnhanceSeekBar (com.meizu.common.widget): the framework's SeekBar, reporting moves
// while dragged and the position when let go, with its decrease and increase icons drawn at its two ends.
package com.meizu.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class EnhanceSeekBar extends SeekBar {

    public interface OnEnhanceSeekBarChangeListener {
        void onProgressChanged(EnhanceSeekBar seekBar, int position);

        void onProgressDragging(EnhanceSeekBar seekBar, int position);

        void onStartTrackingTouch(EnhanceSeekBar seekBar);

        void onStopTrackingTouch(EnhanceSeekBar seekBar);
    }

    private Bitmap decreaseIcon;
    private Bitmap increaseIcon;
    private boolean tracking;

    public EnhanceSeekBar(Context context) {
        this(context, null);
    }

    public EnhanceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEnhanceSeekBarChangeListener(final OnEnhanceSeekBarChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (tracking) {
                    listener.onProgressDragging(EnhanceSeekBar.this, progress);
                } else if (fromUser) {
                    listener.onProgressChanged(EnhanceSeekBar.this, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
                listener.onStartTrackingTouch(EnhanceSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                listener.onStopTrackingTouch(EnhanceSeekBar.this);
                listener.onProgressChanged(EnhanceSeekBar.this, getProgress());
            }
        });
    }

    public void setDecreaseIcon(Bitmap icon) {
        decreaseIcon = icon;
        setPadding(icon.getWidth(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setIncreaseIcon(Bitmap icon) {
        increaseIcon = icon;
        setPadding(getPaddingLeft(), getPaddingTop(), icon.getWidth(), getPaddingBottom());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (decreaseIcon != null) {
            canvas.drawBitmap(decreaseIcon, 0, (getHeight() - decreaseIcon.getHeight()) / 2f, null);
        }
        if (increaseIcon != null) {
            canvas.drawBitmap(increaseIcon, getWidth() - increaseIcon.getWidth(),
                    (getHeight() - increaseIcon.getHeight()) / 2f, null);
        }
    }
}
