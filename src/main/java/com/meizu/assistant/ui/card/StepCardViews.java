/*
 * Both public builders go through createViews, which sets the step count and links the card to the
 * pedometer app's launch intent when that app is installed. createStepViews then hides the default
 * tip and adds distance and calories, while createDefaultViews shows the tip and leaves those
 * fields as the layout has them.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.ui.module.StepBean;
import com.meizu.assistant.ui.util.PendingIntentUtil;

import java.util.Locale;

/**
 * Builds the pedometer card: today's steps with distance and calories, or the default card when
 * the pedometer has no settings yet. A click opens the pedometer app.
 */
public class StepCardViews {
    private static final String PEDOMETER_PKG_NAME = "com.meizu.net.pedometer";

    public static RemoteViews createStepViews(Context context, StepBean data) {
        // The step count comes from data.step, so data must not be null.
        RemoteViews views = createViews(context, data.step);
        views.setViewVisibility(R.id.step_default_tip, View.GONE);
        views.setTextViewText(R.id.step_distance, context.getString(R.string.card_step_distance,
                String.format(Locale.getDefault(), "%.2f", data.distance / 1000f)));
        views.setTextViewText(R.id.step_calories, context.getString(R.string.card_step_calories,
                String.format(Locale.getDefault(), "%.0f", data.calories)));
        return views;
    }

    public static RemoteViews createDefaultViews(Context context, int steps) {
        RemoteViews views = createViews(context, steps);
        views.setViewVisibility(R.id.step_default_tip, View.VISIBLE);
        return views;
    }

    private static RemoteViews createViews(Context context, int steps) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.card_step);
        views.setTextViewText(R.id.step_count, String.valueOf(steps));
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(PEDOMETER_PKG_NAME);
        // Without the pedometer app the card has no click action.
        if (intent != null) {
            CardCommon.staticsClickButton(context, intent, "click_card_step", "card_step");
            views.setOnClickPendingIntent(R.id.card_root_layout, PendingIntentUtil.getActivitySafely(
                    context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return views;
    }
}
