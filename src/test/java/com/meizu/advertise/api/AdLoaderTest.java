/*
 * Runs the ad loading path end to end under Robolectric. AdDataLoader is seeded with one plug-in
 * ad for a slot, and AdManager is initialised. The test then polls until the plug-in reports
 * ready. Only after that does it request the same slot, and the report callback must deliver
 * exactly that ad, wrapped as a host AdData.
 */
package com.meizu.advertise.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meizu.advertise.plugin.data.AdDataLoader;

import com.meizu.assistant.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app-recommend card's ad request as AppRecommendManager makes it:
 * the host loads the ad plug-in and hands back the ads it serves, wrapped as host ads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdLoaderTest {

    @Test
    public void requestAdReturnsPluginAds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Seeds the ad the plug-in serves for the same slot id that the request below uses.
        AdDataLoader.putAds("YOUR_AD_SLOT_ID", new com.meizu.advertise.plugin.data.AdData(
                "mz1", "Game X", "Game X", "com.game.x", "http://img.example/x.png"));
        AdManager.init(app, "YOUR_AD_APP_ID", true);
        // A one-element array lets the anonymous callback set a flag that the enclosing method
        // reads, since a captured local cannot be assigned from inside it.
        final boolean[] ready = {false};
        AdManager.executeWhenPluginReady(new AdManager.PluginReadyCallback() {
            @Override
            public void onReady() {
                ready[0] = true;
            }
        });
        // Polls in 50 ms steps up to Waits.LIMIT_MS, which is at most 1200 rounds for 60 000 ms.
        // Each round idles the main looper so the ready callback posted to it can run, and the
        // loop stops early once the flag is set.
        for (int i = 0; i < Waits.LIMIT_MS / 50 && !ready[0]; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertTrue("plugin not ready", ready[0]);

        AdSlotParams adSlotParams = new AdSlotParams();
        adSlotParams.setCodeId("YOUR_AD_SLOT_ID");
        // The test relies on setItems having run by the time requestAd returns, because items is
        // checked right after the call without any wait.
        adSlotParams.setTimeout(-1);
        final List<AdData> items = new ArrayList<>();
        AdManager.getAdDataLoader().requestAd(adSlotParams, new AdReportCallback() {
            @Override
            public void setItems(AdData[] ads) {
                items.addAll(Arrays.asList(ads));
            }

            @Override
            public void setDuration(long duration) {
            }

            @Override
            public void setReportId(String reportId) {
            }
        });

        // The host ad carries over the plug-in ad's title and package, is marked as a
        // download-style ad and starts in the DEFAULT download status.
        assertEquals(1, items.size());
        assertEquals("Game X", items.get(0).getTitle());
        assertEquals("com.game.x", items.get(0).getDownloadPackageName());
        assertTrue(items.get(0).isDownloadStyle());
        assertEquals(AdStatus.DownloadStatus.DEFAULT, items.get(0).getStatus());
    }
}
