/*
 * Sets up and checks the payment card with three kinds of payment. showThreePayments installs
 * telephony binders that report a ready SIM in slot 0 with one active subscription and IMSI. It
 * inserts a credit bill, a phone fare tied to that IMSI and slot, and a fine, then enters the page
 * and waits until all three rows show; PaymentCardActionTest reuses it. row finds a visible row by
 * its title text, and ROWS maps a row index to that row's view ids. The test here adds a fourth
 * payment and follows the card's more button into the list activity.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.support.v7.widget.RecyclerView;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.android.internal.telephony.IPhoneSubInfo;
import com.android.internal.telephony.ITelephony;
import com.meizu.assistant.R;
import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.ui.activity.PaymentListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.concurrent.TimeUnit;

/** The page is entered once per test class (the app's managers are singletons): one test here, one in PaymentCardActionTest. */
@RunWith(RobolectricTestRunner.class)
public class PaymentCardTest {
    /**
     * Returned by SimIds and stored as the fare's card_imsi, so the fare belongs to the SIM in
     * slot 0.
     */
    static final String IMSI = "460001234567890";
    /** Each row's title, check box, repay button and summary. */
    static final int[][] ROWS = {{R.id.title_0, R.id.image_0, R.id.btn_repay_0, R.id.summary_0},
            {R.id.title_1, R.id.image_1, R.id.btn_repay_1, R.id.summary_1},
            {R.id.title_2, R.id.image_2, R.id.btn_repay_2, R.id.summary_2}};

    /** The phone service: every SIM's radio is on. */
    private static class RadioOn extends ITelephony.Default {
        /**
         * Answers true for any subscription and any caller.
         */
        @Override public boolean isRadioOnForSubscriber(int subId, String callingPackage) { return true; }
    }

    /** The subscriber service: the IMSI of the SIM in slot 0. */
    private static class SimIds extends IPhoneSubInfo.Default {
        @Override public String getSubscriberIdForSubscriber(int subId, String pkg, String feature) { return IMSI; }
    }

    /** A credit bill, a phone fare and a traffic fine parsed from SMS show side by side on the payment card. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void billPhoneFareAndTrafficFineShowOnThePaymentCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CardPageHost host = showThreePayments(app);
        View card = host.card(PaymentCardProvider.class);
        // Column 3 is the summary of the row whose title holds the bill amount; it must include
        // the bank name.
        assertTrue(CardPageHost.text(card, ROWS[row(card, "1234.50")][3]).contains("CMB"));
        assertTrue(CardPageHost.text(card, ROWS[row(card, "5.20")][3]).contains("中国移动"));
        // The fine's row is found by its detail text, and its title carries the 200 fine amount.
        assertTrue(CardPageHost.text(card, ROWS[row(card, "闯红灯")][0]).contains("200"));

        // A fourth payment brings the card's "more": its list gives each row's title a readable column.
        addFine(app, "超速");
        // With four payments and three rows, the card's bottom button layout shows; the card is
        // fetched again on each poll.
        CardPageHost.waitFor(() -> host.card(PaymentCardProvider.class).findViewById(R.id.card_bottom_button_layout).isShown());
        host.card(PaymentCardProvider.class).findViewById(R.id.card_bottom_button_layout).performClick();
        // The activity is built from the intent the click started and fully set up, so its
        // RecyclerView is attached before it is polled for children.
        RecyclerView list = Robolectric.buildActivity(PaymentListActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get().findViewById(R.id.recycleView);
        CardPageHost.waitFor(() -> list.getChildCount() > 0);
        assertTrue(list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each title must be wider than a quarter of the list, using integer division: a
            // 1080-pixel list needs titles over 270 pixels.
            assertTrue(list.getChildAt(i).findViewById(R.id.title).getWidth() > list.getWidth() / 4);
        }
    }

    /** One SIM in slot 0; a bill, a phone fare and a traffic fine in the app's tables as the SMS path writes them. */
    static CardPageHost showThreePayments(Application app) throws Exception {
        // Installing the binders first makes TelephonyManager's radio-state and subscriber-id
        // calls reach RadioOn and SimIds.
        TelephonyManager.setupITelephonyForTest(new RadioOn());
        TelephonyManager.setupIPhoneSubInfoForTest(new SimIds());
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(0, TelephonyManager.SIM_STATE_READY);
        // One active subscription, id 1 in slot 0, matching the fare's slotId.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
        long now = System.currentTimeMillis();
        ContentValues bill = new ContentValues();
        bill.put("bank_name", "CMB");
        bill.put("cur_money", "1234.50");
        bill.put("month", "3");
        bill.put("card_num", "6789");
        // The bill is due in five days and shows from a day ago until then, so it is current when
        // the page loads.
        bill.put("cur_date_time", now + TimeUnit.DAYS.toMillis(5));
        bill.put("has_repayed", "0");
        bill.put("ignore_time", 0);
        bill.put("begin_show_date_time", now - TimeUnit.DAYS.toMillis(1));
        bill.put("end_show_date_time", now + TimeUnit.DAYS.toMillis(5));
        app.getContentResolver().insert(DbUris.CreditBillUris.uri, bill);
        ContentValues fare = new ContentValues();
        fare.put("slotId", 0);
        fare.put("available_money", "5.20");
        fare.put("unit", "元");
        fare.put("operator", "中国移动");
        fare.put("has_repayed", 0);
        fare.put("ignore_time", 0);
        fare.put("begin_show_date_time", now - 1000);
        // The fare shows from a second ago for three days.
        fare.put("end_show_date_time", now + TimeUnit.DAYS.toMillis(3));
        fare.put("phone_number", "13800001234");
        fare.put("card_imsi", IMSI);
        app.getContentResolver().insert(DbUris.TelephonyFareUris.uri, fare);
        addFine(app, "闯红灯");

        CardPageHost host = new CardPageHost(app).enterPage();
        // The host is returned only once each of the three titles sits in a visible row; row
        // tolerates a null card while the page is still loading.
        CardPageHost.waitFor(() -> row(host.card(PaymentCardProvider.class), "5.20") >= 0
                && row(host.card(PaymentCardProvider.class), "闯红灯") >= 0
                && row(host.card(PaymentCardProvider.class), "1234.50") >= 0);
        return host;
    }

    /** A traffic fine in the app's table, as the SMS path writes it. */
    static void addFine(Application app, String detail) {
        // The fine shows from a second ago for fifteen days and happened two days ago. Only detail
        // varies between calls, so two fines differ by that text alone.
        long now = System.currentTimeMillis();
        ContentValues fine = new ContentValues();
        fine.put("detail", detail);
        fine.put("channel_name", "深南大道");
        fine.put("car_num", "粤B12345");
        fine.put("my_fine", "200");
        fine.put("happened_date_time", now - TimeUnit.DAYS.toMillis(2));
        fine.put("begin_show_date_time", now - 1000);
        fine.put("end_show_date_time", now + TimeUnit.DAYS.toMillis(15));
        app.getContentResolver().insert(DbUris.TrafficViolationUris.uri, fine);
    }

    /** The shown row whose title holds the text, or -1. */
    static int row(View card, String text) {
        // A null card returns -1 at once. Only titles whose parent is visible count, so titles in
        // a hidden row are skipped, and the first matching index wins.
        for (int i = 0; card != null && i < ROWS.length; i++) {
            if (((View) card.findViewById(ROWS[i][0]).getParent()).getVisibility() == View.VISIBLE
                    && CardPageHost.text(card, ROWS[i][0]).contains(text)) {
                return i;
            }
        }
        return -1;
    }
}
