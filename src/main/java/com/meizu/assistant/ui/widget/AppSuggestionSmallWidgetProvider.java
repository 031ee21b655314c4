/*
 * Receives every broadcast for this widget and passes the intent to WidgetProviderService with
 * index 1 on RxJavaUtil's single background thread, instead of dispatching to AppWidgetProvider's
 * onUpdate-style callbacks.
 */
package com.meizu.assistant.ui.widget;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.ui.service.WidgetProviderService;

import rx.functions.Action1;

public class AppSuggestionSmallWidgetProvider extends AppWidgetProvider {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                WidgetProviderService.startWithIndex(context, intent, 1);
            }
        });

    }
}
