/*
 * Checks the card drawn by the calendar app. A calendar package with versionCode 7002000 is
 * installed and its switch enabled, the card page is opened, and the test waits for the
 * ON_ENABLE_CARD broadcast aimed at that package with card id calendar_card. It then plays the
 * calendar app's reply: an UPDATE_CARD broadcast carrying RemoteViews, sent straight to
 * ThirdCalendarCardProvider.CardReceiver. The test waits for the card to show the text set in
 * those views.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThirdCalendarCardTest {

    /** An older calendar app is told its card is on, and the card it sends back shows on the page. */
    @Test
    public void calendarAppCardShowsOnThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A calendar app older than 7003000 draws its own card.
        PackageInfo calendar = new PackageInfo();
        calendar.packageName = "com.android.calendar";
        calendar.versionCode = 7002000;
        shadowOf(app.getPackageManager()).installPackage(calendar);
        ServiceLocator.getDataService().funSwitchSetting.setEnabled("key_common_calendar", true);

        CardPageHost host = new CardPageHost(app).enterPage();
        // The broadcast may be sent after enterPage returns, so the recorded broadcasts are polled
        // until one carries the action.
        CardPageHost.waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(
                i -> "com.meizu.assistant.third.action.ON_ENABLE_CARD".equals(i.getAction())));
        Intent enabled = shadowOf(app).getBroadcastIntents().stream().filter(
                i -> "com.meizu.assistant.third.action.ON_ENABLE_CARD".equals(i.getAction())).findFirst().get();
        assertEquals("com.android.calendar", enabled.getPackage());
        assertEquals("calendar_card", enabled.getStringExtra("assistant.extra.CARD_ID"));

        // The calendar app answers with its card's views.
        RemoteViews views = new RemoteViews(app.getPackageName(), R.layout.card_schedule);
        views.setTextViewText(R.id.schedule_tip, "Dentist 9:00");
        // The data Uri names the card id calendar_card, and FROM_PACKAGE names the sender. Setting
        // the component delivers the broadcast to CardReceiver alone.
        Intent update = new Intent("com.meizu.assistant.third.action.UPDATE_CARD", Uri.parse("card:calendar_card"))
                .setComponent(new ComponentName(app, ThirdCalendarCardProvider.CardReceiver.class))
                .putExtra("assistant.extra.REMOTE_VIEWS", views)
                .putExtra("assistant.extra.FROM_PACKAGE", "com.android.calendar");
        app.sendBroadcast(update);
        CardPageHost.waitFor(() -> host.card(ThirdCalendarCardProvider.class) != null);
        View card = host.card(ThirdCalendarCardProvider.class);
        assertEquals("Dentist 9:00", CardPageHost.text(card, R.id.schedule_tip));
    }
}
