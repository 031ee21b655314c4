/*
 * Checks the suggestion widget's update path from start to finish. An update broadcast to
 * AppSuggestionWidgetProvider makes it start WidgetProviderService. That run is followed by a
 * start with the suggestion-widget action, and that second run fills the widget's views.
 * Robolectric only records startService calls, so runService takes each recorded start and drives
 * the service by hand. A package with a launcher activity is set up first so there is an app to
 * suggest, and the final poll waits for text in the first slot.
 */
package com.meizu.assistant.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.Waits;
import com.meizu.assistant.ui.widget.AppSuggestionWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderServiceTest {

    /**
     * Returns the first non-null value. Each round sleeps 100 ms and advances the main looper
     * clock 100 ms, so delayed posts also run. It returns null if nothing non-null appears within
     * LIMIT_MS / 100 rounds.
     */
    private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        T result = value.get();
        for (int i = 0; i < Waits.LIMIT_MS / 100 && result == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            result = value.get();
        }
        return result;
    }

    /** Runs the next start of WidgetProviderService with the given action, as the system would. */
    private static boolean runService(Application app, String action) throws InterruptedException {
        // Each poll drains the recorded started-service queue until an intent with the wanted
        // action turns up. Non-matching intents are consumed and lost, so callers must ask for
        // actions in the order the starts are recorded.
        Intent start = waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            while (next != null && !action.equals(next.getAction())) {
                next = shadowOf(app).getNextStartedService();
            }
            return next;
        });
        // false tells the caller that no start with this action was recorded in time, and the test
        // asserts true on each call.
        if (start == null) {
            return false;
        }
        assertEquals(WidgetProviderService.class.getName(), start.getComponent().getClassName());
        // The service is built and created, then onStart is called directly with start id 1. This
        // runs the work that the recorded start asked for.
        Robolectric.buildIntentService(WidgetProviderService.class, start).create().get().onStart(start, 1);
        return true;
    }

    /** A placed suggestion widget gets its update through the service and shows a suggested app. */
    @Test
    public void placedWidgetIsUpdatedWithSuggestedApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo alphame = new PackageInfo();
        alphame.packageName = "com.meizu.alphame";
        alphame.versionCode = 2000000;
        shadowOf(app.getPackageManager()).installPackage(alphame);
        // One of the apps the widget suggests by default, with its launcher activity.
        ComponentName feedback = new ComponentName("com.meizu.feedback", "com.meizu.feedback.Main");
        // Both the activity and a MAIN/LAUNCHER filter are registered, so a launcher-intent query
        // resolves to this component.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(feedback);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(feedback, launcher);

        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager shadowWidgets = shadowOf(widgets);
        // createWidget sets up a widget with this layout for the provider and returns the id that
        // the update broadcast names.
        int widgetId = shadowWidgets.createWidget(AppSuggestionWidgetProvider.class, R.layout.app_suggestion_widget);

        // The launcher's update goes to the provider, which hands it on to the service.
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        update.setComponent(new ComponentName(app, AppSuggestionWidgetProvider.class));
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
        app.sendBroadcast(update);
        // Delivers the broadcast, so the provider runs and records the service start that
        // runService then looks for.
        ShadowLooper.idleMainLooper();
        assertEquals(true, runService(app, AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        // This start is looked for only after the first run has finished.
        assertEquals(true, runService(app, "com.meizu.assistant.action.UPDATE_SUGGESTION_WIDGET"));

        // The lambda returns the view only once text_0 has non-empty text, so polling goes on
        // while the view is missing or still blank.
        View shown = waitFor(() -> {
            View v = shadowWidgets.getViewFor(widgetId);
            TextView text = v == null ? null : v.findViewById(R.id.text_0);
            return text != null && text.getText().length() > 0 ? v : null;
        });
        assertNotNull(shown);
        // Both the first row and its first item must be visible, not only the text filled in.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.widget_row_1).getVisibility());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.item_0).getVisibility());
    }
}
