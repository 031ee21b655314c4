/*
 * Checks that the hot-news card asks the news server for its articles once the card page is shown
 * at a phone's size. StandInServer records the app's requests. The test registers the
 * NATIVE_BRIDGE binding, stores acceptance of the first-run dialog and drives the bridge through
 * its lifecycle. It then polls until the list path appears among the recorded requests, and
 * tearDown stops the server after each test.
 */
package com.meizu.assistant.remote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.meizu.assistant.Waits;
import com.meizu.assistant.service.util.CtaUtil;
import com.meizu.assistant.ui.cardmanager.NativeBridgeService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * The qualifiers give the screen a phone's width, height and density, so the page lays its cards
 * out as on such a phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class HotNewsCardPageTest {
    private StandInServer server;

    @After
    public void tearDown() {
        // server stays null if the test failed before starting it.
        if (server != null) {
            server.stop();
        }
    }

    private boolean newsAsked() {
        // The whole request log is searched as one string, so any recorded request that contains
        // the path counts.
        return server.requests().toString().contains("/api/v3/content/dis/list");
    }

    /** Once the hot-news card is on screen in the card page, it asks the news server for its articles. */
    @Test
    public void hotNewsCardOnThePageAsksForArticles() throws Exception {
        server = StandInServer.start(null);
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.meizu.assistant.action.NATIVE_BRIDGE").setPackage("com.meizu.assistant");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, NativeBridgeService.class),
                Robolectric.buildService(NativeBridgeService.class, bind).create().get().onBind(bind));
        // Acceptance is stored before the page starts, so the page runs as it would after the
        // first-run dialog has been answered.
        CtaUtil.acceptCta(app);

        // As FakeLauncherActivity joins the page, at a phone's size.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CardBridge bridge = new ApkCodeCardBridge(app);
        bridge.onHostCreate(host);
        host.setContentView(bridge.getView());
        bridge.onHostResume();
        bridge.onCardPageEnter();
        bridge.onReadyToShowCard();

        // Polls every 100 ms for up to Waits.LIMIT_MS, idling the main looper so posted work runs,
        // and stops once the request is seen.
        for (int i = 0; i < Waits.LIMIT_MS / 100 && !newsAsked(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(newsAsked());
    }
}
