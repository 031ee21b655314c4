/*
 * Checks the recommended-apps list of the mini app card, reusing MiniAppCardTest's platform
 * install, page entry and list layout. The server answers top apps with an empty list and the
 * selected-apps config with four items. The test waits for the recommend list to fill and checks
 * the first item's name. It also checks that the more link takes at most two lines at screen
 * width. Finally it searches the server's request log for the top-apps call.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.meizu.assistant.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/** Its own class: the card page's providers are app-wide singletons, kept for one test class (one process). */
@RunWith(RobolectricTestRunner.class)
public class MiniAppRecommendCardTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** Entering the page, the mini app card asks for the top apps and shows the server's recommended apps. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void cardAsksForTopAppsAndShowsRecommendedApps() throws Exception {
        server = StandInServer.start(null);
        server.put("svc-mini.example", "/api/public/quickapp/topApps", "{\"code\":200,\"value\":[]}");
        // Builds four items with ids 1 to 4, names Pick 1 to Pick 4 and packages com.mini.pick1 to
        // com.mini.pick4. Every quote is written as an escaped quote because the list sits inside
        // a JSON string value.
        StringBuilder items = new StringBuilder();
        for (int i = 1; i <= 4; i++) {
            items.append(i > 1 ? "," : "").append("{\\\"id\\\":").append(i).append(",\\\"type\\\":2,\\\"name\\\":\\\"Pick ")
                    .append(i).append("\\\",\\\"iconUrl\\\":\\\"http://img.example/").append(i)
                    .append(".png\\\",\\\"content\\\":\\\"com.mini.pick").append(i).append("\\\"}");
        }
        // value is a string that itself contains JSON with updateTime 5 and the four items, so its
        // inner quotes are escaped once more than the outer reply's.
        server.put("svc-mini.example", "/api/public/config/data/getSelectApps",
                "{\"code\":200,\"value\":\"{\\\"updateTime\\\":5,\\\"selectAppItems\\\":[" + items + "]}\"}");
        Application app = RuntimeEnvironment.getApplication();
        MiniAppCardTest.installPlatform(app, tmp);

        CardPageHost host = MiniAppCardTest.enterPage(app);
        CardPageHost.waitFor(() -> {
            RecyclerView rv = MiniAppCardTest.list(host.card(MiniAppCardProvider.class), R.id.app_recommend_rv);
            return rv != null && rv.getChildCount() > 0;
        });
        RecyclerView rv = MiniAppCardTest.list(host.card(MiniAppCardProvider.class), R.id.app_recommend_rv);
        assertEquals("Pick 1", CardPageHost.text(rv.getChildAt(0), R.id.mini_app_item_name));
        // Across the screen, the card's "more" link reads on one or two lines.
        View card = host.card(MiniAppCardProvider.class);
        // Measuring exactly at the display width with unbounded height lets the TextView lay out
        // its whole text, so getLineCount reflects wrapping at that width.
        card.measure(View.MeasureSpec.makeMeasureSpec(app.getResources().getDisplayMetrics().widthPixels,
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(((TextView) card.findViewById(R.id.more_quick_app_tv)).getLineCount() <= 2);
        boolean topAsked = false;
        // The top-apps reply is empty, so nothing on screen shows that it was asked for. Any
        // logged request containing both the host and the path counts.
        for (String request : server.requests()) {
            topAsked |= request.contains("svc-mini.example/api/public/quickapp/topApps");
        }
        assertTrue(topAsked);
    }
}
