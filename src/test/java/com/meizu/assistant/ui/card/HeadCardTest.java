/*
 * Checks the head card. During the hours after the user wakes it must greet with the server's
 * weather greeting, and its settings entry must open the card settings. A local StandInServer
 * answers the greetings and weather requests, and the user's sleep times and location are given
 * through AlphaMe answers. Accepting the CTA starts the fetch, and the test waits for the
 * greetings cache to fill before entering the page.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.settings.RegardCache;
import com.meizu.assistant.service.util.CtaUtil;
import com.meizu.assistant.ui.activity.MainCardSettingActivity;
import com.meizu.common.alphame.AlphaMe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HeadCardTest {
    private StandInServer server;

    @After
    public void tearDown() {
        // The server is stopped after each test so it cannot answer requests in the next one.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Returns null while the head card is missing, so the method can be used inside a poll.
     */
    private static String headText(CardPageHost host) {
        return host.card(HeadCardProvider.class) == null ? null
                : CardPageHost.text(host.card(HeadCardProvider.class), R.id.head_txt);
    }

    /** In the hours after the user wakes, the head card greets with the server's greeting for the city's weather. */
    @Test
    public void weatherGreetingShowsOnTheHeadCard() throws Exception {
        server = StandInServer.start(null);
        server.handle("svc-main.example", (method, host, path, headers, body) -> {
            String value;
            if (path.contains("/humanisticCare/getAll")) {
                // The value field is JSON text inside a JSON string, so its quotes are escaped:
                // each Java \\\" writes \" into the body. The weather entry of type rain holds the
                // greeting the test expects.
                value = "{\\\"weather\\\":[{\\\"type\\\":\\\"rain\\\",\\\"contents\\\":[\\\"Take an umbrella\\\"]}],"
                        + "\\\"sleepGreeting\\\":{\\\"contents\\\":[\\\"Good night\\\"]}}";
            } else if (path.contains("/weather/grzl/getweather") && path.contains("cityName=Zhuhai")) {
                value = "{\\\"weatherType\\\":\\\"rain\\\"}";
            } else {
                return null;
            }
            return ("{\"code\":200,\"value\":\"" + value + "\"}").getBytes(StandardCharsets.UTF_8);
        });
        Application app = RuntimeEnvironment.getApplication();
        // The device has learnt that the user wakes now (minutes of the day) and where the phone is.
        Calendar now = Calendar.getInstance();
        // The wake time is now, in minutes of the day, and never less than 1. At 08:15 it is 495.
        // The sleep time of 23 * 60 = 1380 is 23:00.
        int wake = Math.max(1, now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE));
        AlphaMe.getInstance().putAnswer("getUserSleepInfo", new int[]{23 * 60, wake});
        // The city comes second, the coordinates fifth as "lat,lng", and the fix time, now, last.
        AlphaMe.getInstance().putAnswer("getLastLocation", new String[]{"Guangdong", "Zhuhai", "Xiangzhou", "",
                "22.27,113.57", String.valueOf(System.currentTimeMillis())});
        // Once the privacy terms are accepted the head card starts and fetches the greetings.
        CtaUtil.acceptCta(app);
        RegardCache greetings = ServiceLocator.getDataService().regardCache;
        // The greetings are fetched in the background after acceptCta. Waiting for the cache
        // before enterPage lets the head card build from them.
        CardPageHost.waitFor(() -> greetings.getRegardItem() != null);

        CardPageHost host = new CardPageHost(app).enterPage();
        CardPageHost.waitFor(() -> "Take an umbrella".equals(headText(host)));
        assertEquals("Take an umbrella", headText(host));

        // Its settings entry opens the card settings.
        shadowOf(app).clearNextStartedActivities();
        host.card(HeadCardProvider.class).findViewById(R.id.setting_entry).performClick();
        // The click starts the settings activity, which is recorded on the shadow application.
        assertEquals(MainCardSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
