/*
 * Checks that the app-suggestion home-screen widget drops apps the launcher's dock holds and
 * recolors its text on the launcher's wallpaper-color broadcast. Each step sends a broadcast. Then
 * firstApp plays the system's part: it runs every pending WidgetProviderService start and reads
 * the widget's first text view until a predicate matches. The predicted apps come from AlphaMe's
 * stored answer, and both apps are registered as launchable so the package manager can resolve
 * them.
 */
package com.meizu.assistant.ui.appsuggestion;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.Waits;
import com.meizu.assistant.ui.service.WidgetProviderService;
import com.meizu.assistant.ui.widget.AppSuggestionWidgetProvider;
import com.meizu.common.alphame.AlphaMe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class WidgetDockAndColorTest {
    /**
     * Set at the start of the test and read by both helpers.
     */
    private Application app;

    /**
     * Registers a Main activity under MAIN with CATEGORY_LAUNCHER, so a package-manager query for
     * launcher activities finds the package.
     */
    private void addLauncherApp(String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** Runs the suggestion widget's pending updates through the service, as the system would, until the widget's first app matches. */
    private TextView firstApp(ShadowAppWidgetManager widgets, int widgetId, Predicate<TextView> wanted) throws Exception {
        // Up to LIMIT_MS / 100 rounds of 100 ms each; null comes back if the predicate never
        // matches.
        for (int i = 0; i < Waits.LIMIT_MS / 100; i++) {
            Intent next;
            // All started services are drained each round. Only WidgetProviderService starts run,
            // each on a fresh service instance through onStart; other starts are dropped.
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                if (WidgetProviderService.class.getName().equals(next.getComponent().getClassName())) {
                    Robolectric.buildIntentService(WidgetProviderService.class, next).create().get().onStart(next, 1);
                }
            }
            View v = widgets.getViewFor(widgetId);
            // getViewFor gives null until the widget's views are applied, so a missing view just
            // means another round.
            TextView text = v == null ? null : v.findViewById(R.id.text_0);
            if (text != null && wanted.test(text)) {
                return text;
            }
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return null;
    }

    /** The widget leaves out predicted apps the launcher's dock holds, and its text takes the launcher's wallpaper color. */
    @Test
    public void widgetFollowsTheDockAndTheWallpaperColor() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PackageInfo alphame = new PackageInfo();
        alphame.packageName = "com.meizu.alphame";
        alphame.versionCode = 2002000;
        shadowOf(app.getPackageManager()).installPackage(alphame);
        // The device predicts two apps the user is about to open.
        addLauncherApp("com.example.notes");
        addLauncherApp("com.example.maps");
        // The answer is keyed by the call name, so a getPrediction3 call receives both packages
        // with notes first, which the first wait expects.
        AlphaMe.getInstance().putAnswer("getPrediction3", new String[]{"com.example.notes", "com.example.maps"});
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(AppSuggestionWidgetProvider.class, R.layout.app_suggestion_widget);
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        update.setComponent(new ComponentName(app, AppSuggestionWidgetProvider.class));
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
        // The update broadcast is aimed at the provider and carries this widget's id, as the
        // system sends it for a new widget.
        app.sendBroadcast(update);
        TextView shown = firstApp(widgets, widgetId, t -> t.getText().toString().contains("notes"));
        assertNotNull(shown);

        // The launcher tells that the notes app is now in its dock.
        Intent hotseat = new Intent("com.meizu.flyme.launcher.action.HOTSEAT_CHANGE");
        // One entry for notes in the launcher's list format; once notes counts as docked, the
        // first shown app is expected to become maps.
        hotseat.putStringArrayListExtra("hotseatlist", new ArrayList<>(Collections.singletonList("com.example.notes:0")));
        app.sendBroadcast(hotseat);
        assertNotNull(firstApp(widgets, widgetId, t -> t.getText().toString().contains("maps")));

        // The launcher tells the text color that suits the new wallpaper.
        Intent color = new Intent("com.meizu.launcher.WALLPAPER_COLOR_CHANGE");
        color.putExtra("default_color", Color.BLUE);
        app.sendBroadcast(color);
        // The predicate waits on the color alone; the next assertion checks the recoloring did not
        // bring notes back.
        TextView text = firstApp(widgets, widgetId, t -> t.getCurrentTextColor() == Color.BLUE);
        assertNotNull(text);
        assertTrue(text.getText().toString().contains("maps"));
    }
}
