/*
 * Checks that a hotel booking row inserted through the content resolver reaches the hotel card.
 * The row is written, the card's switch is turned on, and then the card page is entered. The test
 * waits for the card view before reading the hotel name, room type, address and the visibility of
 * the nights field.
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
public class HotelCardTest {

    /** A hotel booking written from an SMS shows on the hotel card with its hotel, room and address. */
    @Test
    public void bookingFromSmsShowsOnTheHotelCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // Times are relative to now so the booking is upcoming whenever the test runs. Check-in is
        // one day ahead and check-out two days later. The show window opens an hour ago and ends
        // at check-out, so now falls inside it.
        long checkin = now + TimeUnit.DAYS.toMillis(1);
        ContentValues hotel = new ContentValues();
        hotel.put("hotel_name", "Lakeside Inn");
        hotel.put("room_type", "Twin");
        hotel.put("room_num", "1");
        hotel.put("hotel_add", "1 Lake Road");
        hotel.put("hotel_phonenum", "0755-1234");
        hotel.put("checkin_date_time", checkin);
        hotel.put("checkout_date_time", checkin + TimeUnit.DAYS.toMillis(2));
        hotel.put("night_number", 2);
        hotel.put("begin_show_date_time", now - TimeUnit.HOURS.toMillis(1));
        hotel.put("end_show_date_time", checkin + TimeUnit.DAYS.toMillis(2));
        app.getContentResolver().insert(DbUris.MmsHotelUris.uri, hotel);
        ServiceLocator.getDataService().funSwitchSetting.setEnabled("key_my_ticket", true);

        CardPageHost host = new CardPageHost(app).enterPage();
        // host.card is null until the hotel card exists, so the view is fetched and read only
        // after waitFor sees it non-null.
        CardPageHost.waitFor(() -> host.card(HotelCardProvider.class) != null);
        View card = host.card(HotelCardProvider.class);
        assertEquals(View.VISIBLE, card.findViewById(R.id.card_root_layout).getVisibility());
        assertEquals("Lakeside Inn", CardPageHost.text(card, R.id.hotel_name));
        assertEquals("Twin", CardPageHost.text(card, R.id.room_type));
        assertEquals("1 Lake Road", CardPageHost.text(card, R.id.address));
        // Only the visibility of night_num is checked, not its text; night_number was set to 2,
        // matching the two days between check-in and check-out.
        assertEquals(View.VISIBLE, card.findViewById(R.id.night_num).getVisibility());
    }
}
