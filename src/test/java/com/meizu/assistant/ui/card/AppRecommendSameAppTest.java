/*
 * Checks that an answer holding two ads for the same package, com.game.x, still fills the
 * recommendation card. The two ads differ in id and title, and the card's first row must be the
 * first ad's title. It reuses AppRecommendCardTest.firstApp, which lays the card out before
 * reading its first row.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.meizu.advertise.plugin.data.AdData;
import com.meizu.advertise.plugin.data.AdDataLoader;
import com.meizu.assistant.service.util.CtaUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppRecommendSameAppTest {

    /** Two ads of the same app in one answer still show on the card. */
    @Test
    public void twoAdsOfOneAppShow() throws Exception {
        AdDataLoader.putAds("YOUR_AD_SLOT_ID",
                new AdData("mz1", "Game X", "Game X", "com.game.x", "http://img.example/x.png"),
                new AdData("mz3", "Game X HD", "Game X", "com.game.x", "http://img.example/x3.png"));
        Application app = RuntimeEnvironment.getApplication();
        CtaUtil.acceptCta(app);

        CardPageHost host = new CardPageHost(app).enterPage();
        CardPageHost.waitFor(() -> "Game X".equals(AppRecommendCardTest.firstApp(host)));
        assertEquals("Game X", AppRecommendCardTest.firstApp(host));
    }
}
