/*
 * Chooses one of three states on the same schedule layout: no data gives a tip leading to the
 * schedule settings, data that needs configuring gives a tip leading to
 * ClassScheduleConfigureActivity, and any other data shows the hosted widget. Both tip states go
 * through buildTip, and every state swaps the visibility of the tip and widget views, so one
 * layout serves all three.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.activity.ClassScheduleConfigureActivity;
import com.meizu.assistant.ui.module.CardData;
import com.meizu.assistant.ui.util.PendingIntentUtil;

/**
 * Builds the class schedule card: the chosen app widget hosted in the card, or a tip that opens
 * the schedule settings while no widget is chosen, or the widget's configure step while the
 * chosen one still needs configuring.
 */
public class RemoteViewsFactory {

    public static RemoteViews build(Context context) {
        return buildTip(context, R.string.schedule_empty_tips, ActivityJump.createMyScheduleSettingsIntent());
    }

    public static RemoteViews build(Context context, CardData data) {
        if (data == null) {
            return build(context);
        }
        if (data.needConfigure) {
            Intent configure = new Intent(context, ClassScheduleConfigureActivity.class);
            configure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, data.widgetId);
            // Needs providerInfo whenever needConfigure is set; its configure component goes to
            // the configure activity together with the widget id.
            configure.putExtra("assistant_extra.PROVIDER_CONFIGURE", data.providerInfo.configure);
            return buildTip(context, R.string.schedule_configure_tips, configure);
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.card_schedule);
        views.setViewVisibility(R.id.schedule_tip, View.GONE);
        views.setViewVisibility(R.id.schedule_widget, View.VISIBLE);
        Bundle bundle = new Bundle();
        bundle.putParcelable("remote_view", data.remoteViews);
        bundle.putInt("widget_id", data.widgetId);
        bundle.putParcelable("provider_info", data.providerInfo);
        bundle.putInt("widget_height", data.height);
        // The flag is inverted: a widget that does not fit the row height is marked to wrap its
        // content.
        bundle.putBoolean("is_height_wrap_content", !data.fitRowHeight);
        // The error tips pass only when loading failed; otherwise the key holds null.
        bundle.putString("widget_error_tips", data.loadFailed ? data.errorTips : null);
        // RemoteViews actions run in the order they were added, so the widget view gets the usage
        // intent before the widget bundle.
        views.setIntent(R.id.schedule_widget, "setWidgetUsageIntent", CardCommon.buildScheduleWidgetIntent(context));
        views.setBundle(R.id.schedule_widget, "setAppRemoteWidget", bundle);
        return views;
    }

    private static RemoteViews buildTip(Context context, int tipRes, Intent intent) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.card_schedule);
        views.setViewVisibility(R.id.schedule_widget, View.GONE);
        views.setViewVisibility(R.id.schedule_tip, View.VISIBLE);
        views.setTextViewText(R.id.schedule_tip, context.getString(tipRes));
        views.setOnClickPendingIntent(R.id.schedule_tip, PendingIntentUtil.getActivitySafely(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT));
        return views;
    }
}
