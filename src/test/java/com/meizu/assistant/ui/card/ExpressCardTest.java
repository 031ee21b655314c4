/*
 * Checks the express card with one tracked parcel. The test stores a row through the app's
 * server-express content URI, turns the card on, enters the page and reads the first item. The CTA
 * preference and the row must be in place before enterPage. The poll waits for card_root_layout to
 * become visible as well as for the card to arrive.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.preference.PreferenceManager;
import android.view.View;

import com.meizu.assistant.R;
import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.api.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ExpressCardTest {

    /** A parcel tracked through KD-100 shows on the express card with its carrier, status and last step. */
    @Test
    public void trackedParcelShowsOnTheExpressCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The user has accepted the privacy (CTA) dialog, which the cards of priority 0 wait for.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_cta_dialog", false).commit();
        ContentValues parcel = new ContentValues();
        parcel.put("mailNo", "SF1234567890");
        parcel.put("cpCode", "shunfeng");
        parcel.put("cpName", "SF Express");
        parcel.put("fromCp", "KD-100");
        // The column names are the table's own, including logsiticsStatus as spelled.
        parcel.put("logsiticsStatus", "TRANSPORT");
        parcel.put("logisticsStatusDesc", "In transit");
        parcel.put("lastLogisticDetail", "Left the Shenzhen hub");
        // The last change is stamped as now, as text in the yyyy-MM-dd HH:mm:ss pattern in the
        // default time zone.
        parcel.put("logisticsGmtModified", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        app.getContentResolver().insert(DbUris.ServerExpressUris.uri, parcel);
        ServiceLocator.getDataService().funSwitchSetting.setEnabled("key_common_express", true);

        CardPageHost host = new CardPageHost(app).enterPage();
        CardPageHost.waitFor(() -> host.card(ExpressCardProvider.class) != null
                && host.card(ExpressCardProvider.class).findViewById(R.id.card_root_layout).getVisibility() == View.VISIBLE);
        View card = host.card(ExpressCardProvider.class);
        assertEquals(View.VISIBLE, card.findViewById(R.id.item_0).getVisibility());
        // The first line joins cpName and logisticsStatusDesc with one space.
        assertEquals("SF Express In transit", CardPageHost.text(card, R.id.tv_cp_name_status_0));
        assertEquals("Left the Shenzhen hub", CardPageHost.text(card, R.id.tv_last_logistic_detail_0));
        // Only one parcel is stored, so the second item stays hidden.
        assertEquals(View.GONE, card.findViewById(R.id.item_1).getVisibility());
    }
}
