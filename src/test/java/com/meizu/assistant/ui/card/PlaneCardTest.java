/*
 * Checks the plane card end to end. A flight row is inserted through the content resolver at the
 * plane URI, the ticket switch is turned on, and the card page is opened. The card's text views
 * must then show fields from that row, several of them joined into one string.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
public class PlaneCardTest {

    /** A flight row written from an SMS shows on the plane card with its number, airports and gate. */
    @Test
    public void flightFromSmsShowsOnThePlaneCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // Departure is one day ahead, so the flight is still upcoming when the page loads.
        long depart = now + TimeUnit.DAYS.toMillis(1);
        ContentValues flight = new ContentValues();
        flight.put("view_flight_number", "CA1234");
        flight.put("flight_company", "Air China");
        flight.put("view_depart_city", "Beijing");
        flight.put("view_depart_airport", "Capital");
        flight.put("view_depart_terminal", "T3");
        flight.put("view_arrive_city", "Shanghai");
        flight.put("view_arrive_airport", "Hongqiao");
        flight.put("view_depart_time", "08:30");
        flight.put("view_arrive_time", "10:45");
        flight.put("board_gate", "A12");
        flight.put("general_depart_date_time", depart);
        flight.put("view_depart_date_time", depart);
        // begin_show is an hour back and end_show three hours past departure, so now falls inside
        // the show window and the row is current.
        flight.put("begin_show_date_time", now - TimeUnit.HOURS.toMillis(1));
        flight.put("end_show_date_time", depart + TimeUnit.HOURS.toMillis(3));
        app.getContentResolver().insert(DbUris.MmsPlaneUris.uri, flight);
        ServiceLocator.getDataService().funSwitchSetting.setEnabled("key_my_ticket", true);

        CardPageHost host = new CardPageHost(app).enterPage();
        // The card view is only looked up once the page holds one for the plane provider.
        CardPageHost.waitFor(() -> host.card(PlaneCardProvider.class) != null);
        View card = host.card(PlaneCardProvider.class);
        assertEquals(View.VISIBLE, card.findViewById(R.id.card_root_layout).getVisibility());
        // The expected strings show how columns are joined: company and number with two spaces,
        // city and airport with nothing between them, airport and terminal with one space.
        assertEquals("Air China  CA1234", CardPageHost.text(card, R.id.plane_num));
        assertEquals("BeijingCapital T3", CardPageHost.text(card, R.id.plane_start_airport));
        assertEquals("ShanghaiHongqiao", CardPageHost.text(card, R.id.plane_target_airport));
        // Only the arrival time is asserted; view_depart_time is written but not checked.
        assertEquals("10:45", CardPageHost.text(card, R.id.plane_target_time));
        // A row that carries board_gate makes the depart info block visible, and that block shows
        // the gate.
        assertEquals(View.VISIBLE, card.findViewById(R.id.plane_depart_info_layout).getVisibility());
        assertEquals("A12", CardPageHost.text(card, R.id.boarding_plane_number));
    }
}
