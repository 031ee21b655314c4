/*
 * Hosts app widgets and creates AicyWidgetHostView instances that pass every non-null RemoteViews
 * update to a single WidgetUpdateListener. Each view reads the listener when it is created, so
 * setListener must run before views are created if they are to report updates.
 */
package com.meizu.assistant.ui.widget;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.util.Log;
import android.widget.RemoteViews;

import com.meizu.assistant.tools.AppWidgetServiceHelper;

public class AicyWidgetHost extends AppWidgetHost {
    private WidgetUpdateListener listener;
    /**
     * The framework's createView calls this method, so every host view made by this host is an
     * AicyWidgetHostView.
     */
    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId,
            AppWidgetProviderInfo appWidget) {
        return createHostView(context,appWidgetId,appWidget);
    }

    public AicyWidgetHost(Context context, int hostId) {
        super(context, hostId);
    }
    public void setListener(WidgetUpdateListener listener){
        this.listener = listener;
    }
    protected AicyWidgetHostView createHostView(Context context, int appWidgetId,
                                                AppWidgetProviderInfo appWidget) {
        return new AicyWidgetHostView(context,listener);
    }

    /**
     * Makes the framework's protected clearViews public so that ScheduleWidgetHelper can release
     * all views.
     */
    @Override
    public void clearViews() {
        super.clearViews();
    }
    /**
     * createView runs first so that a host view exists for the id. Only then are the RemoteViews
     * read by package name and id.
     */
    public final RemoteViews getRemoteViews(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        createView(context, appWidgetId, appWidget);
        RemoteViews remoteView = AppWidgetServiceHelper.getAppWidgetViews(context.getPackageName(),appWidgetId);
        Log.d("AicyAppWidgetHost","view:"+remoteView);
        return remoteView;
    }


    public interface WidgetUpdateListener{
        void onViewUpdated(int appWidgetId, RemoteViews remoteViews);
    }
}
