/*
 * Checks two things. The head card's start loads the greeting set from the server into
 * RegardCache, and loadWeatherRegard fetches a city's weather type into the same cache. A handler
 * on StandInServer answers two request paths inside a code-200 envelope. The test accepts the
 * terms, starts the card providers and polls the cache getters until they return non-null values.
 */
package com.meizu.assistant.ui.cardmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.meizu.assistant.Waits;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.settings.RegardCache;
import com.meizu.assistant.service.module.RegardItem;
import com.meizu.assistant.service.module.WeatherRegardBean;
import com.meizu.assistant.service.util.CtaUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RegardManagerTest {

    /**
     * Returns the first non-null value. It polls up to LIMIT_MS / 100 times, with a 100 ms sleep
     * and a run of the due main-looper tasks between reads. On timeout it returns null, which the
     * callers' assertNotNull reports.
     */
    private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        T result = value.get();
        for (int i = 0; i < Waits.LIMIT_MS / 100 && result == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            result = value.get();
        }
        return result;
    }

    /** The head card's start pulls the greetings from the server; a city's weather greeting type is fetched and kept. */
    @Test
    public void greetingsAndWeatherComeFromTheServer() throws Exception {
        StandInServer server = StandInServer.start(null);
        try {
            server.handle("svc-main.example", (method, host, path, headers, body) -> {
                String value;
                if (path.contains("/humanisticCare/getAll")) {
                    // The inner JSON travels as a string inside the envelope's value field, so
                    // each of its quotes appears in the body as a backslash followed by a quote.
                    value = "{\\\"weather\\\":[{\\\"type\\\":\\\"rain\\\",\\\"contents\\\":[\\\"Take an umbrella\\\"]}],"
                            + "\\\"sleepGreeting\\\":{\\\"contents\\\":[\\\"Good night\\\"]}}";
                } else if (path.contains("/weather/grzl/getweather") && path.contains("cityName=Zhuhai")) {
                    value = "{\\\"weatherType\\\":\\\"rain\\\"}";
                } else {
                    // Any other request gets null from this handler instead of a body.
                    return null;
                }
                return ("{\"code\":200,\"value\":\"" + value + "\"}").getBytes(StandardCharsets.UTF_8);
            });
            Application app = RuntimeEnvironment.getApplication();
            // The head card starts once the user has accepted the privacy terms.
            CtaUtil.acceptCta(app);
            CardProviderManager.getInstance(app).startProviders();
            RegardCache cache = ServiceLocator.getDataService().regardCache;
            RegardItem greetings = waitFor(cache::getRegardItem);
            assertNotNull(greetings);
            assertEquals("Good night", greetings.getSleepGreeting().getContents().get(0));

            RegardManager.getInstance(app).loadWeatherRegard("Zhuhai");
            WeatherRegardBean weather = waitFor(cache::getWeatherRegard);
            assertNotNull(weather);
            assertEquals("rain", weather.getWeatherType());
        } finally {
            // Stopping the server in finally keeps it from outliving a failed assertion.
            server.stop();
        }
    }
}
