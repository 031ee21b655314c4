/*
 * Exercises the payment card's row buttons on the three payments written by
 * PaymentCardTest.showThreePayments. Rows are found by title text with PaymentCardTest.row, and
 * ROWS columns select the button in that row: 2 is repay, 1 is the check box. The ignore flow runs
 * through the confirmation dialog, the started service intent and the service itself. Afterwards
 * the fine's row is gone and its ignore_time is set.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.service.service.MmsService;
import com.meizu.assistant.service.util.CtaUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The payment card's buttons; its page is entered once per test class, so this stands apart from PaymentCardTest. */
@RunWith(RobolectricTestRunner.class)
public class PaymentCardActionTest {

    /** Repay opens recharge for the phone fare and the bank page for the bill; ignoring the fine marks its row and drops it. */
    @Test
    public void repayStartsItsPageAndIgnoreRemovesAFine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CardPageHost host = PaymentCardTest.showThreePayments(app);
        View card = host.card(PaymentCardProvider.class);

        // Repay on the phone fare row opens the recharge activity, carrying the fare's
        // phone_number.
        card.findViewById(PaymentCardTest.ROWS[PaymentCardTest.row(card, "5.20")][2]).performClick();
        Intent recharge = shadowOf(app).getNextStartedActivity();
        assertEquals("com.meizu.assistant.ui.activity.RechargeActivity", recharge.getComponent().getClassName());
        assertEquals("13800001234", recharge.getStringExtra("phone_number"));
        // Repay on the bill row opens a uri whose url query parameter starts with the app scheme
        // checked below.
        card.findViewById(PaymentCardTest.ROWS[PaymentCardTest.row(card, "1234.50")][2]).performClick();
        Uri bank = shadowOf(app).getNextStartedActivity().getData();
        assertEquals("alipay", bank.getAuthority());
        assertTrue(bank.getQueryParameter("url").startsWith("alipays://platformapi/startapp"));

        // The check box of the fine's row opens a confirmation dialog.
        card.findViewById(PaymentCardTest.ROWS[PaymentCardTest.row(card, "闯红灯")][1]).performClick();
        CardPageHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Services started before the dialog are cleared, so the next started service is the
        // ignore request.
        shadowOf(app).clearStartedServices();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the positive button before the started
        // service is read.
        ShadowLooper.idleMainLooper();
        Intent ignore = shadowOf(app).getNextStartedService();
        // The system hands the request to the service that declares its action.
        assertEquals(MmsService.class.getName(), app.getPackageManager().resolveService(ignore, 0).serviceInfo.name);
        CtaUtil.acceptCta(app);
        // The captured intent is handed straight to the service it resolves to, and onStartCommand
        // runs with start id 1.
        Robolectric.buildService(MmsService.class, ignore).create().startCommand(0, 1);
        CardPageHost.waitFor(() -> PaymentCardTest.row(host.card(PaymentCardProvider.class), "闯红灯") < 0);
        assertEquals(-1, PaymentCardTest.row(host.card(PaymentCardProvider.class), "闯红灯"));
        // The table is also read, because the row vanishing from the card does not show the write.
        // The only fine, inserted without ignore_time, must now have a positive value.
        try (Cursor c = app.getContentResolver().query(DbUris.TrafficViolationUris.uri,
                new String[]{"ignore_time"}, null, null, null)) {
            assertTrue(c.moveToFirst() && c.getLong(0) > 0);
        }
    }
}
