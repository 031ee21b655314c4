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

@RunWith(RobolectricTestRunner.class)
public class AppRecommendSameAppTest {

    /** The first app the card shows; null while there is none. */
    private static String firstApp(CardPageHost host) {
        View card = host.card(AppRecommendProvider.class);
        if (card == null) {
            return null;
        }
        card.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        card.layout(0, 0, 1080, card.getMeasuredHeight());
        RecyclerView list = card.findViewById(R.id.recycler_view);
        return list.getChildCount() == 0 ? null : CardPageHost.text(list.getChildAt(0), R.id.title);
    }

    /** Two ads of the same app in one answer still show on the card. */
    @Test
    public void twoAdsOfOneAppShow() throws Exception {
        AdDataLoader.putAds("YOUR_AD_SLOT_ID",
                new AdData("mz1", "Game X", "Game X", "com.game.x", "http://img.example/x.png"),
                new AdData("mz3", "Game X HD", "Game X", "com.game.x", "http://img.example/x3.png"));
        Application app = RuntimeEnvironment.getApplication();
        CtaUtil.acceptCta(app);

        CardPageHost host = new CardPageHost(app).enterPage();
        CardPageHost.waitFor(() -> "Game X".equals(firstApp(host)));
        assertEquals("Game X", firstApp(host));
    }
}
