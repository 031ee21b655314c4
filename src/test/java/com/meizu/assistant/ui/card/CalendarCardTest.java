/*
 * Checks that the calendar card reads the system calendar's instances and shows the events of the
 * next three days in start order. A test ContentProvider registered under the calendar authority
 * answers the card's queries from a static table that the test fills first. A package under the
 * calendar's name is installed, and the card is switched on before the page is entered.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CalendarCardTest {

    /** The system calendar's instances: answers those that begin inside the range of the instances URI. */
    public static class CalendarInstances extends ContentProvider {
        /**
         * The table is static because Robolectric creates the provider itself, so the test reaches
         * the provider only through this field. MatrixCursor.addRow needs each row to be as long
         * as the projection, so the card's query must ask for six columns, with the start time in
         * millis at index 2 as a Long.
         */
        static final Object[][] events = new Object[3][];

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<String> path = uri.getPathSegments();
            // The instances URI must end in two path segments, begin and end in millis. A URI
            // without them makes get or parseLong throw.
            long begin = Long.parseLong(path.get(path.size() - 2));
            long end = Long.parseLong(path.get(path.size() - 1));
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] event : events) {
                long start = (Long) event[2];
                // Both bounds are inclusive. The selection, args and sort arguments are ignored,
                // so rows come back in table order.
                if (start >= begin && start <= end) cursor.addRow(event);
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Events of the next three days show on the calendar card in start order; a later one does not. */
    @Test
    public void eventsOfTheNextThreeDaysShowOnTheCalendarCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        long hour = TimeUnit.HOURS.toMillis(1);
        // The events are stored out of start order: Dentist (in 30 hours) comes before Team
        // meeting (in 2 hours). Since the provider ignores sort, seeing Team meeting in title_0
        // shows that the card orders the events by start itself.
        CalendarInstances.events[0] = new Object[]{2L, "Dentist", now + 30 * hour, now + 31 * hour, 0, "Clinic"};
        CalendarInstances.events[1] = new Object[]{1L, "Team meeting", now + 2 * hour, now + 3 * hour, 0, "Room 4"};
        // This event starts 120 hours ahead, past the three days, so item_2 must stay hidden.
        CalendarInstances.events[2] = new Object[]{3L, "Flight home", now + 5 * 24 * hour, now + 5 * 24 * hour + hour, 0, ""};
        Robolectric.setupContentProvider(CalendarInstances.class, "com.android.calendar");
        // The package is installed with this version code before the page starts.
        PackageInfo calendar = new PackageInfo();
        calendar.packageName = "com.android.calendar";
        calendar.versionCode = 7003000;
        shadowOf(app.getPackageManager()).installPackage(calendar);
        ServiceLocator.getDataService().funSwitchSetting.setEnabled("key_common_calendar", true);

        CardPageHost host = new CardPageHost(app).enterPage();
        CardPageHost.waitFor(() -> host.card(CalendarCardProvider.class) != null);
        View card = host.card(CalendarCardProvider.class);
        assertEquals("Team meeting", CardPageHost.text(card, R.id.title_0));
        assertEquals("Dentist", CardPageHost.text(card, R.id.title_1));
        assertEquals(View.GONE, card.findViewById(R.id.item_2).getVisibility());
    }
}
