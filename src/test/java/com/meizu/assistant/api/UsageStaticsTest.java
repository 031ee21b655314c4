/*
 * Checks that a page-start event reported through UsageStatics reaches UsageStatsSdk. This happens
 * once the first-run dialog has been accepted and the app's start-up worker has run.
 */
package com.meizu.assistant.api;

import static org.junit.Assert.assertTrue;

import com.meizu.assistant.Waits;
import com.meizu.assistant.service.util.CtaUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.statsapp.v3.UsageStatsSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UsageStaticsTest {

    @Test
    public void pageViewReachesTheStatsSdk() throws Exception {
        // The app starts its stats once the user has accepted the first-run dialog.
        CtaUtil.acceptCta(RuntimeEnvironment.getApplication());
        CountDownLatch started = new CountDownLatch(1);
        // The latch counts down when this task runs on the appStart worker; the test assumes the
        // worker ran the work queued before it, such as starting the stats.
        WorkerScheduler.appStart.createWorker().schedule(started::countDown);
        assertTrue(started.await(Waits.LIMIT_MS, TimeUnit.MILLISECONDS));
        UsageStatics.getInstance().onPageStart("page_test_view");
        boolean seen = false;
        // Scans every recorded event; the |= keeps seen true once any event matches both the kind
        // and the page.
        for (UsageStatsSdk.Event e : UsageStatsSdk.events()) {
            seen |= "pageStart".equals(e.kind) && "page_test_view".equals(e.page);
        }
        assertTrue(seen);
    }
}
