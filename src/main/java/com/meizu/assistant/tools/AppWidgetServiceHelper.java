/*
 * Calls two methods of the app widget service interface by reflection: one deletes a widget id for
 * a package, the other fetches that widget's RemoteViews. Each call fetches the service object
 * anew and does nothing, or returns null, when the service is unavailable.
 */
package com.meizu.assistant.tools;

import android.widget.RemoteViews;

public class AppWidgetServiceHelper {
    public static void deleteAppWidget(String pkgName, int appWidgetId) {
        Object appWidgetService = ReflectUtils.
                getServiceInterface("appwidget", "com.android.internal.appwidget.IAppWidgetService");
        if (appWidgetService != null) {
            try {
                // When the method is not found, the stack trace is printed and the call returns
                // normally.
                ReflectUtils.invokeMethod(appWidgetService, new Object[]{pkgName, appWidgetId},
                        "deleteAppWidgetId", String.class, int.class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    public static RemoteViews getAppWidgetViews(String pkgName, int appWidgetId) {
        Object appWidgetService = ReflectUtils.
                getServiceInterface("appwidget", "com.android.internal.appwidget.IAppWidgetService");
        if (appWidgetService != null) {
            try {
                return (RemoteViews) ReflectUtils.invokeMethod(appWidgetService,
                        new Object[]{pkgName, appWidgetId}, "getAppWidgetViews", String.class, int.class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
