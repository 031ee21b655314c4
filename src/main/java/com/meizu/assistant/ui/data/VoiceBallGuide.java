/*
 * Shows a one-time guide dialog for the voice ball and decides when it may appear. The decision
 * uses two counters kept in the default SharedPreferences. shouldShowGuide allows the guide once
 * the ball has been clicked at least 10 times and the guide has been dismissed no more than 2
 * times. Each of the first three dismissals resets the click counter, so the user must click
 * another 10 times before the guide shows again. Tapping the guide sets the dismiss counter past
 * the limit, so the guide never shows again. After that it opens voice settings.
 */
package com.meizu.assistant.ui.data;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.ScreenUtils;
import com.meizu.assistant.tools.SharedPreferencesUtil;
import com.meizu.assistant.ui.activity.ActivityJump;

public class VoiceBallGuide {
    private final String logTag = "VoiceBallSetting";
    private final String clickCountKey = "key_click_voice_ball_count";
    private final String dismissCountKey = "key_voice_ball_dismiss_count_3";

    private SharedPreferences prefs;
    private Dialog guideDialog;
    /**
     * Set by a tap on the guide so the dismiss listener can tell a tap from a plain cancel. It is
     * cleared again on every dismiss.
     */
    private boolean clickedGuide = false;
    private DismissListener dismissListener;

    public interface DismissListener {
        void onDismissed();
    }

    public VoiceBallGuide(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void showGuideDialog(final Context context) {
        // Only a null dialog is built and shown. The reference is cleared whenever the dialog is
        // dismissed or cancelled.
        if (guideDialog != null && guideDialog.isShowing()) {
            return;
        }
        if (guideDialog == null) {
            guideDialog = new Dialog(context, R.style.QuickAskGuideDialog);
            View contentView = LayoutInflater.from(context).inflate(R.layout.voice_ball_guide_dialog, null, false);
            // On a display that ScreenUtils reports as scaled, a larger pixel text size from
            // resources is used.
            if (ScreenUtils.isDisplayScaled(context)) {
                TextView textView = (TextView) contentView.findViewById(R.id.tv);
                float fontSize = context.getResources().getDimension(R.dimen.voice_ball_guide_dialog_bigview_textsize);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            }
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AssistantLog.debug(logTag, "onClick");

                    clickedGuide = true;
                    onGuideClicked();
                    ActivityJump.startVoiceSettings(context);
                    if (guideDialog != null) {
                        guideDialog.dismiss();
                    }
                }
            });
            guideDialog.setContentView(contentView);
            guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AssistantLog.debug(logTag, "onGuideDismiss");

                    onGuideDismissed();
                    // The outside listener hears only about dismissals that did not come from a
                    // tap on the guide.
                    if (dismissListener != null && !clickedGuide) {
                        dismissListener.onDismissed();
                    }
                    clickedGuide = false;
                    // The identity check stops a late dismiss callback from clearing a newer
                    // dialog that was built after this one.
                    if (guideDialog == dialog) {
                        guideDialog = null;
                    }
                }
            });

            guideDialog.setCancelable(true);
            guideDialog.setCanceledOnTouchOutside(true);

            Window window = guideDialog.getWindow();
            // Lets the guide appear over the lock screen.
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            guideDialog.show();

            WindowManager.LayoutParams lp = window.getAttributes();
            // Gravity is set to bottom, and y becomes a margin from the bottom edge of the screen.
            lp.y = context.getResources().getDimensionPixelSize(R.dimen.voice_ball_guide_margin_bottom);
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }

    public void show(Context context){
        showGuideDialog(context);
    }

    /**
     * Clears the reference at once, so a show() call right after this builds a new dialog.
     */
    public void dismiss()
    {
        if (guideDialog != null && guideDialog.isShowing())
        {
            guideDialog.dismiss();
            guideDialog = null;
        }
    }

    private void onGuideClicked()
    {
        // Writing 3 makes isDismissThresholdExceeded true right away. The dismiss that follows the
        // tap then raises the count to 4.
        setDismissCount(3);
        resetClickCount();
    }

    private void onGuideDismissed()
    {
        // The value is read before the increment. Counts 0, 1 and 2 reset the click counter, and
        // from 3 on it is left as is.
        final int currentDismissCount = getDismissCount();
        incrementDismissCount();

        AssistantLog.debug(logTag, "setFlagWhenDialogDismiss currentDismissCount:" + currentDismissCount);

        if (currentDismissCount <= 2) {
            resetClickCount();
        }
    }

    //结合点击次数与弹窗取消次数判断是否显示点击新手引导
    public boolean shouldShowGuide()
    {
        return isClickThresholdReached() && !isDismissThresholdExceeded();
    }

    private boolean isClickThresholdReached() {
        return prefs.getInt(clickCountKey, 0) >= 10;
    }

    @SuppressLint("CommitPrefEdits")
    public void incrementClickCount()
    {
        int clicktimes = prefs.getInt(clickCountKey, 0);
        SharedPreferencesUtil.applyOrCommit(prefs.edit().putInt(clickCountKey, clicktimes + 1));
    }

    @SuppressLint("CommitPrefEdits")
    private void resetClickCount()
    {
        SharedPreferencesUtil.applyOrCommit(prefs.edit().putInt(clickCountKey, 0));
    }

    private boolean isDismissThresholdExceeded()
    {
        // Example: after three plain dismissals the stored count is 3, and 3 > 2 blocks the guide
        // from then on.
        return prefs.getInt(dismissCountKey, 0) > 2;
    }

    private int getDismissCount()
    {
        return prefs.getInt(dismissCountKey, 0);
    }

    @SuppressLint("CommitPrefEdits")
    private void incrementDismissCount()
    {
        // Read-modify-write with no locking, so two increments running at the same time can count
        // only once.
        int clicktimes = prefs.getInt(dismissCountKey, 0);
        SharedPreferencesUtil.applyOrCommit(prefs.edit().putInt(dismissCountKey, clicktimes + 1));
    }

    @SuppressLint("CommitPrefEdits")
    private void setDismissCount(int count)
    {
        SharedPreferencesUtil.applyOrCommit(prefs.edit().putInt(dismissCountKey, count));
    }

    public void setDismissListener(DismissListener l)
    {
        dismissListener = l;
    }
}
