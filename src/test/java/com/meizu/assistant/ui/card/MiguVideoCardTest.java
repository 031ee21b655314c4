/*
 * Drives the video subscription card from a served JSON reply through to a click. The server
 * answers the random-video request with two posters and a popular entry. A browser activity is
 * registered so http views resolve, the privacy dialog is accepted, the card switch is turned on,
 * and the page is entered. Once the card's content is visible, the test checks two filled items
 * and a hidden third. It then clicks the second poster and runs the dispatch activity on the
 * captured intent to see it open that poster's page.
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
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.service.util.CtaUtil;
import com.meizu.assistant.ui.activity.MiGuVideoDispatchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MiguVideoCardTest {
    /**
     * Started inside the test and stopped in tearDown.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        // Stays null when the test threw before starting the server, so tearDown only stops a
        // server that exists.
        if (server != null) {
            server.stop();
        }
    }

    /** The server's videos show on the video subscription card; a poster's click opens the poster's page. */
    @Test
    public void serverVideosShowAndPosterClickIsDispatched() throws Exception {
        server = StandInServer.start(null);
        // The reply holds two posters, so only the first two item slots get content; item_2 stays
        // gone, as asserted below. The popular object supplies the bottom-left button.
        server.put("svc-main.example", "/android/unauth/migu/videoCard/random",
                "{\"code\":200,\"value\":{\"poster\":[{\"id\":\"p1\",\"title\":\"Film One\",\"poster\":\"http://img.example/1.jpg\","
                        + "\"url\":\"http://video.example/p1\"},{\"id\":\"p2\",\"title\":\"Film Two\",\"poster\":\"http://img.example/2.jpg\","
                        + "\"url\":\"http://video.example/p2\"}],\"popular\":{\"text\":\"Popular now\",\"url\":\"http://video.example/top\"}}}");
        Application app = RuntimeEnvironment.getApplication();
        // A browser for the videos' web pages (the video app is not installed).
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        // The filter lets ACTION_VIEW intents with the default category and http data resolve to
        // the registered browser activity.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        CtaUtil.acceptCta(app);
        ServiceLocator.getDataService().funSwitchSetting.setEnabled("key_migu_video", true);

        CardPageHost host = new CardPageHost(app).enterPage();
        // The card view can exist before its content is filled, so the wait also requires
        // migu_content to be visible.
        CardPageHost.waitFor(() -> host.card(MiGuVideoCardProvider.class) != null
                && host.card(MiGuVideoCardProvider.class).findViewById(R.id.migu_content).getVisibility() == View.VISIBLE);
        View card = host.card(MiGuVideoCardProvider.class);
        assertEquals("Film One", CardPageHost.text(card, R.id.text_0));
        assertEquals("Film Two", CardPageHost.text(card, R.id.text_1));
        assertEquals(View.GONE, card.findViewById(R.id.item_2).getVisibility());
        assertEquals("Popular now", CardPageHost.text(card, R.id.card_bottom_button_left));
        // The reply has only the popular entry, so the left bottom button carries its text and the
        // right one is hidden.
        assertEquals(View.GONE, card.findViewById(R.id.card_bottom_button_right).getVisibility());

        // Clearing the queue first makes getNextStartedActivity return the click's intent rather
        // than one started while the page was entered.
        shadowOf(app).clearNextStartedActivities();
        // item_1 is the second slot, so the dispatch intent carries the second poster's id, p2.
        card.findViewById(R.id.item_1).performClick();
        Intent click = shadowOf(app).getNextStartedActivity();
        assertEquals("com.meizu.assistant.action.MIGU_VIDEO_ACTION_DISPATCH", click.getAction());
        assertEquals("p2", click.getStringExtra("targetProgramId"));
        // The dispatcher opens the poster's page.
        Robolectric.buildActivity(MiGuVideoDispatchActivity.class, click).create();
        // Creating the dispatcher with the click intent is enough for it to start a view of the
        // second poster's url.
        assertEquals("http://video.example/p2", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
