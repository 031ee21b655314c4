/*
 * Widget host view that reports each new RemoteViews after the framework applies it, then passes
 * the views and this view's widget id to the listener given at construction.
 */
package com.meizu.assistant.ui.widget;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.widget.RemoteViews;

import com.meizu.assistant.remote.util.Reporter;

@SuppressLint("ViewConstructor")
public class AicyWidgetHostView extends AppWidgetHostView {
    private AicyWidgetHost.WidgetUpdateListener listener;

    public AicyWidgetHostView(Context context, AicyWidgetHost.WidgetUpdateListener listener) {
        super(context);
        this.listener = listener;
    }
    /**
     * Super runs first, so the view already shows the update when the listener is told. If the
     * views are null or no listener is set, nothing is forwarded.
     */
    @Override
    public void updateAppWidget(RemoteViews remoteViews) {
        super.updateAppWidget(remoteViews);
        if(listener!=null && remoteViews!= null) {
            Reporter.report("AicyWidgetHostView","updateAppWidget:"+remoteViews);
            listener.onViewUpdated(this.getAppWidgetId(),remoteViews);
        }
    }
}
