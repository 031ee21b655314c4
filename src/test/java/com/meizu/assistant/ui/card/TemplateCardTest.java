/*
 * Checks a template card defined by the server. The card-config answer nests a template object
 * under template_card_info in the key_template_card entry, a browser activity is registered for
 * http views, the CTA is accepted and the card page is opened. The test waits until the banner
 * title is drawn, then checks the card title, the banner and the single button. Finally it clicks
 * the button to see which Uri is opened.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.meizu.assistant.R;
import com.meizu.assistant.service.util.CtaUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TemplateCardTest {
    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** The server's card config carries a template card: it shows with its banner, and its button opens the page. */
    @Test
    public void serverTemplateCardShowsAndItsButtonOpensThePage() throws Exception {
        server = StandInServer.start(null);
        // The banner and the button carry different h5 values, so the final assertion shows which
        // one the left button opens.
        String template = "{\"iconUrl\":\"http://img.example/icon.png\",\"title\":\"Spring offers\","
                + "\"banner\":{\"url\":\"http://img.example/banner.png\",\"title\":\"Half price\",\"summary\":\"This week only\","
                + "\"h5\":\"http://shop.example/offers\",\"urlType\":0},"
                + "\"buttons\":[{\"name\":\"Open\",\"h5\":\"http://shop.example/open\",\"urlType\":0}]}";
        // The handler answers only paths containing /cardConfig/getListV2 and returns null for
        // other paths on this host.
        server.handle("svc-main.example", (method, host, path, headers, body) -> path.contains("/cardConfig/getListV2")
                ? ("{\"code\":200,\"value\":[{\"name\":\"key_template_card\",\"config\":{\"template_card_info\":"
                + template + "}}]}").getBytes(StandardCharsets.UTF_8) : null);
        Application app = RuntimeEnvironment.getApplication();
        // A browser for the card's web pages.
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        CtaUtil.acceptCta(app);

        CardPageHost host = new CardPageHost(app).enterPage();
        CardPageHost.waitFor(() -> host.card(TemplateCardProvider.class) != null
                && "Half price".equals(CardPageHost.text(host.card(TemplateCardProvider.class), R.id.tv_title)));
        CardPageHost.waitFor(() -> host.card(TemplateCardProvider.class) != null
                && "Half price".equals(CardPageHost.text(host.card(TemplateCardProvider.class), R.id.tv_title)));
        View card = host.card(TemplateCardProvider.class);
        assertEquals("Spring offers", CardPageHost.text(card, R.id.card_title_txt));
        assertEquals("Half price", CardPageHost.text(card, R.id.tv_title));
        assertEquals("Open", CardPageHost.text(card, R.id.card_bottom_button_left));
        // With one entry in buttons, only the left button carries it and the center button is
        // hidden.
        assertEquals(View.GONE, card.findViewById(R.id.card_bottom_button_center).getVisibility());

        shadowOf(app).clearNextStartedActivities();
        card.findViewById(R.id.card_bottom_button_left).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The left button must open its own h5 value, not the banner's.
        assertEquals("http://shop.example/open", opened.getDataString());
    }
}
