/*
 * Initialises AnaliticsSdk with an app id, key, device id and package, logs one custom event, and
 * then waits for the report upload. It polls the StandInServer for POST bodies sent to the report
 * path until one arrives. Each round advances the main looper by 61 seconds, so tasks the SDK
 * scheduled up to a minute ahead come due, then sleeps 100 ms so upload threads can run. Passing
 * means a body names the event and carries its parameter.
 */
package com.valrerex.analitics.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.meizu.assistant.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AnaliticsSdkTest {

    /** UsageStatics' third-party expose event is kept by the SDK and uploaded with the next report. */
    @Test
    public void customEventIsUploadedWithTheReport() throws Exception {
        StandInServer server = StandInServer.start(null);
        try {
            Application app = RuntimeEnvironment.getApplication();
            AnaliticsSdk.initWithPname(app, "appId", "APP_ID_PLACEHOLDER", "APP_KEY_PLACEHOLDER",
                    "864000000000001", app.getPackageName());
            HashMap<String, String> params = new HashMap<>();
            params.put("blockName", "contentArea");
            params.put("exposeProgramId", "p-42");
            AnaliticsSdk.logCustomEvent("thirdPartyNegativeScreenExposeData", params, 0);

            List<String> posted = null;
            for (int i = 0; i < Waits.LIMIT_MS / 100; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
                Thread.sleep(100);
                posted = server.posted("settings.example", "/legacy/shm_video_interface/dataEventService");
                if (!posted.isEmpty()) {
                    break;
                }
            }
            // All bodies are joined so the assertion message shows everything that was posted. If
            // nothing arrives, the string is empty and both checks fail.
            String all = String.join("\n", posted);
            assertTrue(all, all.contains("\"eventName\":\"thirdPartyNegativeScreenExposeData\""));
            assertTrue(all, all.contains("\"exposeProgramId\":\"p-42\""));
        } finally {
            server.stop();
        }
    }
}
