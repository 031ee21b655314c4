/*
 * Checks the class schedule card and its settings page against a timetable widget set up by
 * pickTimetableWidget, a helper that ScheduleCardConfigureTest also uses. The helper installs the
 * package and registers a 4x2 provider bound to id 7. It answers the appwidget binder service with
 * fixed RemoteViews for that id and records the widget and id in ScheduleCardSetting, then turns
 * on the schedule switch. showsText walks a view tree looking for a TextView with the exact text,
 * which is how both tests see the widget's content.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.internal.appwidget.IAppWidgetService;
import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.settings.ScheduleCardSetting;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.activity.ClassScheduleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class ScheduleCardTest {

    /**
     * Depth-first search. A TextView matches only on its whole text through contentEquals, and
     * each child of a ViewGroup is then searched in order. A null view is neither type, so it
     * yields false.
     */
    static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The timetable widget picked in the schedule settings is hosted in the class schedule card. */
    @Test
    public void pickedWidgetIsHostedInTheScheduleCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        pickTimetableWidget(app, null);

        CardPageHost host = new CardPageHost(app).enterPage();
        CardPageHost.waitFor(() -> host.card(ScheduleCardProvider.class) != null);
        View card = host.card(ScheduleCardProvider.class);
        // With the widget bound and no configure step, the tip stays hidden.
        assertEquals(View.GONE, card.findViewById(R.id.schedule_tip).getVisibility());
        // The text comes from the RemoteViews that the widget service answers for id 7.
        assertTrue(showsText(card.findViewById(R.id.schedule_widget), "Math 8:00"));
    }

    /** The schedule settings list the timetable widgets in a grid below a header that spans it. */
    @Test
    public void settingsHeaderSpansTheWidgetGrid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        pickTimetableWidget(app, null);
        // setup takes the activity through create, start and resume, so the RecyclerView gets an
        // adapter and lays out its rows.
        RecyclerView grid = Robolectric.buildActivity(ClassScheduleActivity.class,
                ActivityJump.createMyScheduleSettingsIntent()).setup().get().findViewById(R.id.scheduleRv);
        // At least two children are needed: position 0 is the header and position 1 is the first
        // widget.
        CardPageHost.waitFor(() -> grid.getChildCount() >= 2);
        View header = grid.getChildAt(0);
        View widget = grid.getChildAt(1);
        // A header that is wider than a widget yet starts at the same left edge spans the grid's
        // columns.
        assertTrue(header.getWidth() > widget.getWidth() && widget.getLeft() == header.getLeft());
    }

    /** As the schedule settings page leaves it: a timetable app's 4x2 widget (with its configure step, if any) picked and bound. */
    static void pickTimetableWidget(Application app, ComponentName configure) {
        ComponentName widget = new ComponentName("com.xtuone.android.syllabus", "com.xtuone.android.syllabus.TableWidget");
        PackageInfo timetable = new PackageInfo();
        timetable.packageName = widget.getPackageName();
        timetable.applicationInfo = new ApplicationInfo();
        timetable.applicationInfo.packageName = widget.getPackageName();
        shadowOf(app.getPackageManager()).installPackage(timetable);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = widget;
        info.providerInfo = new ActivityInfo();
        info.providerInfo.packageName = widget.getPackageName();
        info.providerInfo.name = widget.getClassName();
        info.providerInfo.applicationInfo = timetable.applicationInfo;
        info.minWidth = 250;
        info.minHeight = 110;
        // A null configure means there is no setup step; a component makes the card show its
        // configure tip first.
        info.configure = configure;
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(info);
        // Id 7 is used throughout: the binding, the proxy's answer and the saved setting must all
        // agree on it.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(7, widget);
        // The widget's current views, as the system's widget service holds them.
        RemoteViews views = new RemoteViews(app.getPackageName(), R.layout.card_schedule);
        views.setTextViewText(R.id.schedule_tip, "Math 8:00");
        // The proxy answers only getAppWidgetViews whose second argument is 7, returning these
        // views; every other call gets null.
        ShadowServiceManager.addBinderService("appwidget", IAppWidgetService.class,
                (IAppWidgetService) Proxy.newProxyInstance(IAppWidgetService.class.getClassLoader(),
                        new Class<?>[]{IAppWidgetService.class}, (proxy, method, args) ->
                                "getAppWidgetViews".equals(method.getName()) && (int) args[1] == 7 ? views : null));
        ScheduleCardSetting setting = ServiceLocator.getDataService().scheduleCardSetting;
        // Both the selected widget and its id are stored under the flattened component string.
        setting.setSelectedWidget(widget.flattenToString());
        setting.setWidgetId(7, widget.flattenToString());
        ServiceLocator.getDataService().funSwitchSetting.setEnabled("key_class_schedule", true);
    }
}
