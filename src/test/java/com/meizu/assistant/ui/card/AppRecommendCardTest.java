/*
 * Checks the app-recommendation card. The ads queued on AdDataLoader for the slot are what the
 * card's list shows, and the card's left bottom button loads the next answer. firstApp is shared
 * with AppRecommendSameAppTest: it lays the card out at a fixed width so the RecyclerView creates
 * its rows before the first title is read.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.meizu.advertise.plugin.data.AdData;
import com.meizu.advertise.plugin.data.AdDataLoader;
import com.meizu.assistant.R;
import com.meizu.assistant.service.util.CtaUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppRecommendCardTest {

    /** The first app the card shows, laid out as the page shows it; null while there is none. */
    static String firstApp(CardPageHost host) {
        View card = host.card(AppRecommendProvider.class);
        if (card == null) {
            return null;
        }
        // Exactly 1080 px wide and at most 2000 px tall; the RecyclerView adds child views only
        // during layout, so without measure and layout getChildCount stays 0.
        card.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        card.layout(0, 0, 1080, card.getMeasuredHeight());
        RecyclerView list = card.findViewById(R.id.recycler_view);
        return list.getChildCount() == 0 ? null : CardPageHost.text(list.getChildAt(0), R.id.title);
    }

    /** The ad service's apps show on the card, and its switch button brings the next ones. */
    @Test
    public void recommendedAppsShowAndTheSwitchButtonLoadsOthers() throws Exception {
        AdDataLoader.putAds("YOUR_AD_SLOT_ID", new AdData("mz1", "Game X", "Game X", "com.game.x",
                "http://img.example/x.png"));
        Application app = RuntimeEnvironment.getApplication();
        // CTA is accepted before the page opens.
        CtaUtil.acceptCta(app);

        CardPageHost host = new CardPageHost(app).enterPage();
        CardPageHost.waitFor(() -> "Game X".equals(firstApp(host)));
        assertEquals("Game X", firstApp(host));

        // The next ads are queued before the click, so the reload the button starts receives Game
        // Y.
        AdDataLoader.putAds("YOUR_AD_SLOT_ID", new AdData("mz2", "Game Y", "Game Y", "com.game.y",
                "http://img.example/y.png"));
        host.card(AppRecommendProvider.class).findViewById(R.id.card_bottom_button_left).performClick();
        ShadowLooper.idleMainLooper();
        CardPageHost.waitFor(() -> "Game Y".equals(firstApp(host)));
        assertEquals("Game Y", firstApp(host));
    }
}
