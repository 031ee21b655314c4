/*
 * Follows a timetable widget that declares a configure component through the class schedule card.
 * First the card shows the configure tip. A click on it starts ClassScheduleConfigureActivity,
 * which starts the configure component for a result. A RESULT_OK carrying widget id 7 then lets
 * the card host the widget. ScheduleCardTest.pickTimetableWidget supplies the package, provider,
 * bound id and views, here with the setup component as configure.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.meizu.assistant.R;
import com.meizu.assistant.ui.activity.ClassScheduleConfigureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Its own class: the card page's providers are app-wide singletons, kept for one test class (one process). */
@RunWith(RobolectricTestRunner.class)
public class ScheduleCardConfigureTest {

    /** A widget that must be set up first: the card's tip runs its configure step, then the card hosts it. */
    @Test
    public void configureTipRunsTheWidgetsConfigureStep() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName setup = new ComponentName("com.example.timetable", "com.example.timetable.TableSetup");
        ScheduleCardTest.pickTimetableWidget(app, setup);
        CardPageHost host = new CardPageHost(app).enterPage();
        String tip = app.getString(R.string.schedule_configure_tips);
        // Passing a configure component to pickTimetableWidget is what makes the card show the tip
        // instead of the widget.
        CardPageHost.waitFor(() -> ScheduleCardTest.showsText(host.card(ScheduleCardProvider.class), tip));

        // Clicking the tip only queues an activity intent; the next line turns that intent into a
        // running activity.
        host.card(ScheduleCardProvider.class).findViewById(R.id.schedule_tip).performClick();
        // getNextStartedActivity takes the intent the click started. Building it into a real
        // activity makes its own startActivityForResult visible to the shadow.
        Activity step = Robolectric.buildActivity(ClassScheduleConfigureActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Intent configure = shadowOf(step).getNextStartedActivityForResult().intent;
        assertEquals(setup, configure.getComponent());
        // The timetable app's own setup screen finishes with the widget set up.
        shadowOf(step).receiveResult(configure, Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        CardPageHost.waitFor(() -> ScheduleCardTest.showsText(host.card(ScheduleCardProvider.class), "Math 8:00"));
        // Once the widget is hosted, the tip is hidden.
        assertEquals(View.GONE, host.card(ScheduleCardProvider.class).findViewById(R.id.schedule_tip).getVisibility());
    }
}
