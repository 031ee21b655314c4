/*
 * A RemoteViews-capable ImageView that plays a short frame animation. startAnim reads frame
 * resource ids and a default image id from an Intent and starts an AnimTask. The task builds an
 * AnimationDrawable off the main thread, then plays it once on the view. stopAnim is also called
 * whenever the window stops being visible. It clears the running flag, cancels the task and, if an
 * animation is showing, restores the default image. running, animResIds and defaultResId are
 * written by the view and read by the task.
 */
package com.meizu.assistant.remote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.RemotableViewMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.meizu.assistant.remote.util.AsyncRunner;

import java.lang.ref.WeakReference;

/**
 * 播放帧序列动画：帧资源通过 startAnim 的 Intent 以 extra_anim_app_res_id 传入，
 * extra_default_res_id 为默认显示的图片。
 */
@RemoteViews.RemoteView
@SuppressLint("AppCompatCustomView")
public class AnimImageView extends ImageView {

    /**
     * The task checks running before it builds frames, so a stop that lands first makes it return
     * nothing.
     */
    private boolean running = false;
    private int[] animResIds;
    private int defaultResId;
    private AnimTask animTask;

    public AnimImageView(Context context) {
        this(context, null);
    }

    public AnimImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
    }

    @RemotableViewMethod
    @Keep
    public void startAnim(Intent i) {
        Log.d("AnimImageView", "startAnim");
        running = true;
        animResIds = i.getIntArrayExtra("extra_anim_app_res_id");
        // -1 is the sentinel for "no default image", and each place that shows the default checks
        // for it.
        defaultResId = i.getIntExtra("extra_default_res_id", -1);
        animTask = new AnimTask(this);
        animTask.execute();
    }

    @RemotableViewMethod
    @Keep
    public void stopAnim(boolean useDefault) {
        Log.d("AnimImageView", "stopAnim");
        running = false;
        if (animTask != null) {
            animTask.cancel();
            animTask = null;
        }
        Drawable d = getDrawable();
        if (d != null && d instanceof AnimationDrawable) {
            ((AnimationDrawable) d).stop();
            // The default image replaces only an animation drawable; any other current image is
            // left as it is.
            if (defaultResId != -1) {
                setImageResource(defaultResId);
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Log.d("AnimImageView", "onWindowVisibilityChanged:" + visibility);
        // Any state other than VISIBLE, such as INVISIBLE or GONE, stops playback.
        if (visibility != View.VISIBLE) {
            stopAnim(true);
        }
    }

    private static class AnimTask extends AsyncRunner {
        /**
         * A weak reference, so a pending task does not keep a detached view alive.
         */
        private final WeakReference<AnimImageView> viewRef;

        AnimTask(AnimImageView v) {
            viewRef = new WeakReference<AnimImageView>(v);
        }

        @Override
        protected Object doInBackground() {
            final AnimImageView view = viewRef.get();
            if (view == null) {
                Log.w("AnimImageView", "executeInBackground view is destroyed!");
                return null;
            }

            if (!view.running) {
                Log.w("AnimImageView", "executeInBackground anim disable!");
                return null;
            }

            final int[] resIds = view.animResIds;
            // Frames are resolved from the resources of the context returned by
            // CardInflateContext.unwrapHostContext, at the density of the view's own
            // configuration.
            Resources res = CardInflateContext.unwrapHostContext(view.getContext()).getResources();
            AnimationDrawable drawable = new AnimationDrawable();
            Drawable []daw = new Drawable[resIds.length];
            for (int i = 0; i < resIds.length; i++) {
                daw[i] = res.getDrawableForDensity(resIds[i], view.getContext().getResources().getConfiguration().densityDpi);
            }
            // The whole sequence is added three times at 11 ms per frame. For example, 4 ids give
            // 12 frames lasting 132 ms; ids that resolved to null are skipped.
            for (int j = 0; j < 3; j++) {
                for (int i = 0; i < resIds.length; i++) {
                    if (daw[i] != null)
                         drawable.addFrame(daw[i], 11);
                }
            }
            Log.d("AnimImageView", "executeInBackground:" + resIds.length);
            return drawable;
        }

        @Override
        protected void onPostExecute(Object obj) {
            Log.d("AnimImageView", "executeInMain object = " + obj);
            final AnimImageView view = viewRef.get();
            if (view == null) {
                Log.w("AnimImageView", "executeInMain view is destroyed!");
                return;
            }

            // Three cases fall through to the default image: a null result (animation stopped
            // before frames were built), an animation with no frames, or a view that is not
            // VISIBLE.
            if (obj != null && obj instanceof AnimationDrawable) {
                AnimationDrawable drawable = (AnimationDrawable) obj;
                if (drawable.getNumberOfFrames() > 0 && view.getVisibility() == View.VISIBLE) {
                    Log.d("AnimImageView", "call frames = " + drawable.getNumberOfFrames());
                    // One-shot, so the tripled sequence plays through once and stops on its last
                    // frame.
                    drawable.setOneShot(true);
                    view.setImageDrawable(drawable);
                    drawable.start();
                    return;
                }
            }
            Log.d("AnimImageView", "use default res, resID = " + view.defaultResId);
            // 显示默认背景图
            if (view.defaultResId != -1) {
                view.setImageResource(view.defaultResId);
            }
        }

    }
}
