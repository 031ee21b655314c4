package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.view.View;

import com.meizu.assistant.R;
import com.meizu.assistant.api.DbUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PaymentCardTest {

    /** A credit card bill parsed from an SMS shows on the payment card with its amount and bank. */
    @Test
    public void creditBillShowsOnThePaymentCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        ContentValues bill = new ContentValues();
        bill.put("bank_name", "CMB");
        bill.put("cur_money", "1234.50");
        bill.put("month", "3");
        bill.put("card_num", "6789");
        bill.put("cur_date_time", now + TimeUnit.DAYS.toMillis(5));
        bill.put("has_repayed", "0");
        bill.put("ignore_time", 0);
        bill.put("begin_show_date_time", now - TimeUnit.DAYS.toMillis(1));
        bill.put("end_show_date_time", now + TimeUnit.DAYS.toMillis(5));
        app.getContentResolver().insert(DbUris.CreditBillUris.uri, bill);

        CardPageHost host = new CardPageHost(app).enterPage();
        CardPageHost.waitFor(() -> host.card(PaymentCardProvider.class) != null
                && CardPageHost.text(host.card(PaymentCardProvider.class), R.id.title_0).contains("1234.50"));
        View card = host.card(PaymentCardProvider.class);
        assertTrue(CardPageHost.text(card, R.id.title_0).contains("1234.50"));
        assertTrue(CardPageHost.text(card, R.id.summary_0).contains("CMB"));
    }
}
