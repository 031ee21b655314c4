/*
 * Covers QuickAppHelper's launch intent and its two queries. The launch test installs the platform
 * package and reads the recorded activity start. The query test serves one apps answer from
 * StandInServer and collects each callback's result or error in a shared list, in the order they
 * arrive. After each call it waits for the list to reach the expected count.
 */
package com.meizu.flyme.quickappsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.meizu.assistant.Waits;
import com.meizu.flyme.quickappsdk.callback.ApiCallback;
import com.meizu.flyme.quickappsdk.data.QuickAppBean;

import org.junit.After;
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

import standin.StandInServer;

/**
 * The mini-app card's query as MiniAppManager makes it: the apps of some packages from the
 * platform's server; a server error reaches onError. And a caller's launch of a quick app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuickAppHelperTest {
    /**
     * Stopped in tearDown if a test started it.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** A caller names the quick app and its page; the platform is started on them. */
    @Test
    public void launchQuickAppStartsThePlatformOnTheRequestedApp() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo platform = new PackageInfo();
        platform.packageName = "com.meizu.flyme.directservice";
        // Installed so the platform package is present when the helper launches.
        shadowOf(app.getPackageManager()).installPackage(platform);

        QuickAppHelper.launchQuickApp(app, new LaunchRequest.Builder()
                .packageName("com.mini.news").path("/today").version(3).build());
        // The launch is a recorded activity start. Its action and package are checked, and its
        // three extras carry the requested app, page and version.
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals("com.meizu.flyme.directservice.action.LAUNCH_APP", launch.getAction());
        assertEquals("com.meizu.flyme.directservice", launch.getPackage());
        assertEquals("com.mini.news", launch.getStringExtra("EXTRA_APP"));
        assertEquals("/today", launch.getStringExtra("EXTRA_PATH"));
        assertEquals(3, launch.getIntExtra("EXTRA_VERSION", 0));
    }

    @Test
    public void queryQuickAppsAnswersBeansOrError() throws Exception {
        server = StandInServer.start(null);
        // This is the only registered answer: one app with a name and versionCode 3, which the
        // apps query must turn into a QuickAppBean.
        server.put("svc-mini.example", "/api/public/quickapp/appInfos",
                "{\"code\":200,\"value\":[{\"packageName\":\"com.mini.news\",\"name\":\"Mini News\","
                        + "\"iconUrl\":\"http://img.example/n.png\",\"versionCode\":3}]}");
        Application app = RuntimeEnvironment.getApplication();
        final List<Object> answers = new ArrayList<>();
        // Adds either the bean list or the Throwable to answers, so index 0 belongs to the first
        // query and index 1 to the second.
        ApiCallback<List<QuickAppBean>> callback = new ApiCallback<List<QuickAppBean>>() {
            @Override
            public void onSuccess(List<QuickAppBean> result) {
                answers.add(result);
            }

            @Override
            public void onError(Throwable throwable) {
                answers.add(throwable);
            }
        };
        QuickAppHelper.queryQuickApps(app, Arrays.asList("com.mini.news"), callback);
        // Waits for exactly one answer before reading index 0 as a list; an error there would fail
        // the cast.
        waitFor(answers, 1);
        List<?> beans = (List<?>) answers.get(0);
        assertEquals("Mini News", ((QuickAppBean) beans.get(0)).getName());
        assertEquals(3, ((QuickAppBean) beans.get(0)).getVersionCode());

        // No answer is registered for the games query, and the test expects this call to end in
        // onError.
        QuickAppHelper.queryQuickGames(app, Arrays.asList("com.mini.game"), new ApiCallback<List<com.meizu.flyme.quickappsdk.data.QuickGameBean>>() {
            @Override
            public void onSuccess(List<com.meizu.flyme.quickappsdk.data.QuickGameBean> result) {
                answers.add(result);
            }

            @Override
            public void onError(Throwable throwable) {
                answers.add(throwable);
            }
        });
        waitFor(answers, 2);
        assertTrue(answers.get(1) instanceof Throwable);
    }

    /**
     * Polls for up to LIMIT_MS / 50 rounds, each a 50 ms sleep and a 10 ms looper advance, until
     * count answers have arrived. It then asserts the count exactly, so an extra callback also
     * fails.
     */
    private static void waitFor(List<?> answers, int count) throws InterruptedException {
        for (int i = 0; i < Waits.LIMIT_MS / 50 && answers.size() < count; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertEquals(count, answers.size());
    }
}
