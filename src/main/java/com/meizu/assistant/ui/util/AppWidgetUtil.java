/*
 * Looks up the app widget ids placed for either the large or the small app-suggestion provider.
 */
package com.meizu.assistant.ui.util;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.meizu.assistant.ui.widget.AppSuggestionSmallWidgetProvider;
import com.meizu.assistant.ui.widget.AppSuggestionWidgetProvider;

public class AppWidgetUtil {

    /**
     * 获取指定类型的widget id，参数为空时返回null，查询失败时返回空数组
     */
    public static int[] getWidgetIds(AppWidgetManager manager, Context context, boolean isBigWidget) {
        if (manager == null || context == null) {
            return null;
        }
        // true selects the large provider and false the small one. The ComponentName must name the
        // provider class so that getAppWidgetIds finds its instances.
        Class clazz = isBigWidget ? AppSuggestionWidgetProvider.class : AppSuggestionSmallWidgetProvider.class;
        ComponentName cn = new ComponentName(
                context,
                clazz);
        try {
            return manager.getAppWidgetIds(cn);
        } catch (Exception e){
            e.printStackTrace();
            return new int[0];
        }
    }

}
