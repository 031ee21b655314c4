/*
 * Draws three sine-shaped lines whose amplitude shrinks by 8 px per line and whose ends taper to
 * zero. While running, onDraw shifts the sine samples by one slot per frame and requests the next
 * frame 20 ms later, so the wave scrolls; setPauseEx, setPause and reset start or stop that loop
 * and set the amplitude.
 */
package com.meizu.assistant.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Render the audio animation.
 */
public class RecordView extends View {
    private final Paint[] paints = new Paint[3];

    private final int[] colors = {0x4CFFFFFF, 0x33FFFFFF, 0x19FFFFFF};

    private final int recordline = 8;

    private int xpos;
    private float yposoffset, mheight, tempoffset;
    private float mSineY[];
    private float mxpos[];
    private float[][] mypos;
    private float[] mf;

    private Path path;

    /**
     * True while the animation is stopped; onDraw schedules another frame only when it is false.
     */
    private boolean senterror = true;

    public RecordView(Context context) {
        super(context);
        init();
    }

    public RecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        for (int i = 0; i < 3; i++) {
            paints[i] = new Paint();
            paints[i].setColor(colors[i]);
            paints[i].setStyle(Paint.Style.STROKE);

            if (i < 2) {
                paints[i].setStrokeWidth(2);
            } else {
                paints[i].setStrokeWidth(1);
            }
            paints[i].setAntiAlias(true);
        }

        xpos = 37;

        mxpos = new float[xpos];

        mypos = new float[3][xpos];

        mf = new float[xpos];

        mSineY = new float[xpos];

        for (int i = 0; i < xpos; i++) {
            // 37 samples at 15° steps span 0° to 540°.
            mSineY[i] = (float) Math.sin(15 * i * Math.PI / 180);
        }

        path = new Path();
        path.setFillType(Path.FillType.WINDING);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mheight = h / 2f;

        for (int i = 0; i < xpos; i++) {
            // Integer division: e.g. w = 100 gives x positions 0, 2, 5, …, 100.
            mxpos[i] = w * i / (xpos - 1);

            // Parabolic taper 4x/w·(1 − x/w): 0 at both edges and 1 at the centre, e.g. x = 50
            // with w = 100 gives 1.
            mf[i] = -4 * mxpos[i] * mxpos[i] / (w * w) + 4 * mxpos[i] / w;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        int offset = 8;
        int width = getWidth();

        for (int j = 0; j < 3; j++) {
            path.reset();

            float yoffset = centerY;

            float lastx = mxpos[0];
            for (int i = 0; i < xpos; i++) {
                // Each line's amplitude is yposoffset minus 2 px minus 8 px per line index,
                // clamped at 0.
                float dy = yposoffset - 2 - j * offset;
                if (dy < 0) {
                    dy = 0;
                }

                mypos[j][i] = mSineY[i] * dy + yoffset;// y = Asin(wx+b)+h

                if (i == 0) {
                    path.moveTo(mxpos[0], mypos[j][0] * mf[0] + centerY);
                } else {
                    // Each segment uses the previous sample as its control point and the current
                    // sample as its end.
                    path.quadTo(lastx, (mypos[j][i - 1] - yoffset) * mf[i - 1]
                            + centerY, mxpos[i], (mypos[j][i] - yoffset)
                            * mf[i] + centerY);
                    lastx = mxpos[i];
                }
            }
            canvas.drawPath(path, paints[j]);
        }

        if (!senterror) {
            float liveSine = mSineY[0];
            // Shifts every sample one slot right; slot 0 takes the old value of slot 23, so it
            // continues the 24-sample period and the wave scrolls.
            for (int i = xpos - 1; i > 0; i--) {
                if (i * 15 == 360) {
                    liveSine = mSineY[i - 1];
                }

                mSineY[i] = mSineY[i - 1];
            }

            mSineY[0] = liveSine;

            // tempoffset moves yposoffset 2 px per frame in its own direction until it reaches 0.
            if (tempoffset < 0) {
                yposoffset -= 2;
                tempoffset += 2;

                tempoffset = (tempoffset > 0) ? 0 : tempoffset;
            } else if (tempoffset > 0) {
                yposoffset += 2;
                tempoffset -= 2;

                tempoffset = (tempoffset < 0) ? 0 : tempoffset;
            }

            postInvalidateDelayed(20);
        }
    }

    /**
     * Invalidates only when restarting a stopped animation, which restarts the frame loop.
     */
    public synchronized void setPause(boolean value) {
        if (senterror != value) {
            if (senterror) {
                invalidate();
            }

            senterror = value;
        }
    }

    /**
     * Flattens the lines and stops the loop without requesting a redraw.
     */
    public void reset() {
        yposoffset = 0;
        senterror = true;
    }

    /**
     * Pausing flattens the lines; running sets the amplitude to half the view height. The redraw
     * restarts the frame loop when running.
     */
    public synchronized void setPauseEx(boolean value) {
        if (value) {
            yposoffset = 0;
        } else {
            yposoffset = mheight;
        }

        senterror = value;

        invalidate();
    }
}
