/*
 * Checks that a train ticket row in the SMS train table shows on the ticket card once the ticket
 * switch is on. The card must be visible and show the train number, both cities, the departure
 * time and the seat.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.view.View;

import com.meizu.assistant.R;
import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.api.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TrainCardTest {

    /** A train ticket written from an SMS shows on the train card with its train, cities, time and seat. */
    @Test
    public void ticketFromSmsShowsOnTheTrainCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // All times are relative to now so the row is inside its show window whenever the test
        // runs. Departure is one day ahead, showing began an hour ago, and showing ends six hours
        // after departure. Fixed timestamps would eventually fall outside that window.
        long now = System.currentTimeMillis();
        long depart = now + TimeUnit.DAYS.toMillis(1);
        ContentValues train = new ContentValues();
        train.put("view_train_number", "G101");
        train.put("view_depart_city", "Beijing");
        train.put("view_arrive_city", "Shanghai");
        train.put("view_depart_date", "12-16");
        train.put("view_depart_time", "08:00");
        train.put("view_seat_info_list", "5车12号");
        train.put("view_depart_date_time", depart);
        train.put("begin_show_date_time", now - TimeUnit.HOURS.toMillis(1));
        train.put("end_show_date_time", depart + TimeUnit.HOURS.toMillis(6));
        app.getContentResolver().insert(DbUris.MmsTrainUris.uri, train);
        ServiceLocator.getDataService().funSwitchSetting.setEnabled("key_my_ticket", true);

        CardPageHost host = new CardPageHost(app).enterPage();
        CardPageHost.waitFor(() -> host.card(TrainCardProvider.class) != null);
        View card = host.card(TrainCardProvider.class);
        assertEquals(View.VISIBLE, card.findViewById(R.id.card_root_layout).getVisibility());
        assertEquals("G101", CardPageHost.text(card, R.id.train_number));
        assertEquals("Beijing", CardPageHost.text(card, R.id.train_depart_city));
        assertEquals("08:00", CardPageHost.text(card, R.id.train_depart_time));
        assertEquals("Shanghai", CardPageHost.text(card, R.id.train_arrive_city));
        // The stored seat text has no spaces, but the card shows it with a space on each side of
        // each number: "5车12号" becomes "5 车 12 号".
        assertEquals("5 车 12 号", CardPageHost.text(card, R.id.train_seat));
    }
}
