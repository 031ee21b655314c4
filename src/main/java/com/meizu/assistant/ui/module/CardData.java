/*
 * Plain holder with no logic: a widget's RemoteViews, id and provider info travel together with
 * flags for configuration, load failure and row-height fitting, plus a height and error text.
 */
package com.meizu.assistant.ui.module;

import android.appwidget.AppWidgetProviderInfo;
import android.widget.RemoteViews;

/**
 * The app widget mirrored into the class schedule card: its views, id, provider and how it fits.
 */
public class CardData {
    public RemoteViews remoteViews;
    public int widgetId;
    public AppWidgetProviderInfo providerInfo;
    public boolean needConfigure;
    public boolean loadFailed;
    public boolean fitRowHeight;
    public int height;
    public String errorTips;
}
