/*
 * Serves a two-item quick-action list from StandInServer, accepts CTA and opens the card page. It
 * then checks that the quick-actions card fills slots 0 and 1 and leaves slot 2 invisible. The
 * server is kept in a field so tearDown can stop it after each test, including one that fails.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import com.meizu.assistant.R;
import com.meizu.assistant.service.util.CtaUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QuickActionCardTest {
    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** The server's quick actions show on the quick-actions card in the user's (default) order. */
    @Test
    public void serverQuickActionsShowOnTheCardInOrder() throws Exception {
        server = StandInServer.start(null);
        // The value field is itself a JSON string that holds an array, hence the doubled escaping;
        // ids 1 and 2 are served in that order.
        server.put("svc-main.example", "/android/unauth/quickEntry/getAllV2",
                "{\"code\":200,\"value\":\"[{\\\"id\\\":1,\\\"packageName\\\":\\\"com.eg.android.AlipayGphone\\\",\\\"appName\\\":\\\"支付宝\\\","
                        + "\\\"actionName\\\":\\\"付款码\\\",\\\"iconDefault\\\":\\\"\\\",\\\"intent\\\":\\\"intent:#Intent;package=com.eg.android.AlipayGphone;end\\\"},"
                        + "{\\\"id\\\":2,\\\"packageName\\\":\\\"com.android.camera\\\",\\\"appName\\\":\\\"相机\\\",\\\"actionName\\\":\\\"扫一扫\\\","
                        + "\\\"iconDefault\\\":\\\"\\\",\\\"intent\\\":\\\"intent:#Intent;package=com.android.camera;end\\\"}]\"}");
        Application app = RuntimeEnvironment.getApplication();
        CtaUtil.acceptCta(app);

        CardPageHost host = new CardPageHost(app).enterPage();
        CardPageHost.waitFor(() -> host.card(QuickActionCardProvider.class) != null);
        View card = host.card(QuickActionCardProvider.class);
        assertEquals(View.VISIBLE, card.findViewById(R.id.card_root_layout).getVisibility());
        // Slot 0 gets id 2 and slot 1 gets id 1, the reverse of the served order; the test takes
        // this as the default order.
        assertEquals("相机", CardPageHost.text(card, R.id.app_0));
        assertEquals("扫一扫", CardPageHost.text(card, R.id.text_0));
        assertEquals("付款码", CardPageHost.text(card, R.id.text_1));
        // INVISIBLE rather than GONE means the unused third slot still takes its space in the row.
        assertEquals(View.INVISIBLE, card.findViewById(R.id.item_2).getVisibility());
    }
}
