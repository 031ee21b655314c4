/*
 * Checks that UsageStatics forwards events to its stats SDKs. A page start must show up among
 * UsageStatsSdk's recorded events once the user's first-run acceptance is stored and the appStart
 * worker has run a task. A poster expose report must log one exposeProgramId per poster of the
 * cached video card under the filter_sdk_event log tag.
 */
package com.meizu.assistant.api;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meizu.assistant.Waits;
import com.meizu.assistant.service.module.MiGuVideoCardBean;
import com.meizu.assistant.service.util.CtaUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.statsapp.v3.UsageStatsSdk;
import com.valrerex.analitics.sdk.AnaliticsSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UsageStaticsTest {

    @Test
    public void pageViewReachesTheStatsSdk() throws Exception {
        // The app starts its stats once the user has accepted the first-run dialog.
        CtaUtil.acceptCta(RuntimeEnvironment.getApplication());
        // The latch is counted down by a task on the appStart worker, and the test fails if that
        // task has not run within Waits.LIMIT_MS.
        CountDownLatch started = new CountDownLatch(1);
        WorkerScheduler.appStart.createWorker().schedule(started::countDown);
        assertTrue(started.await(Waits.LIMIT_MS, TimeUnit.MILLISECONDS));
        UsageStatics.getInstance().onPageStart("page_test_view");
        boolean seen = false;
        // Scans every recorded event, so the result does not depend on the event's position or on
        // other events.
        for (UsageStatsSdk.Event e : UsageStatsSdk.events()) {
            seen |= "pageStart".equals(e.kind) && "page_test_view".equals(e.page);
        }
        assertTrue(seen);
    }

    @Test
    public void posterExposeSendsEveryPoster() {
        Application app = RuntimeEnvironment.getApplication();
        // Both UsageStatics and AnaliticsSdk are initialised before the report is sent.
        UsageStatics.getInstance().init(app);
        AnaliticsSdk.init(app, "app", "channel", "client");
        MiGuVideoCardBean card = new MiGuVideoCardBean();
        card.poster = new ArrayList<>();
        for (String id : new String[]{"first", "second"}) {
            MiGuVideoCardBean.PosterBean poster = new MiGuVideoCardBean.PosterBean();
            poster.id = id;
            card.poster.add(poster);
        }
        // The report is expected to read its posters from this cache, and the card holds two, with
        // ids "first" and "second".
        ServiceLocator.getDataService().miGuVideoCardCache.saveMiGuVideoBean(card);

        UsageStatics.getInstance().reportNegativeScreenExpose(2);
        StringBuilder sent = new StringBuilder();
        // Joins every message logged under the tag, so each poster id is found whether the two
        // were logged in one entry or in several.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("filter_sdk_event")) {
            sent.append(item.msg);
        }
        assertTrue(sent.toString().contains("exposeProgramId=first"));
        assertTrue(sent.toString().contains("exposeProgramId=second"));
    }
}
