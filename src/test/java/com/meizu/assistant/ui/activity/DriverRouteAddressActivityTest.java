/*
 * Tests the address list of DriverRouteAddressActivity. The first test answers input-tips requests
 * from a StandInServer handler and counts them. It checks that typing a query fills the list with
 * the one returned tip, and that emptying the box clears the list without a second request. The
 * second test swaps in a ServiceLocator that returns a proxied LocalDataManager whose
 * stored-address read blocks on a latch. It checks that the adapter's change notification runs on
 * the test thread.
 */
package com.meizu.assistant.ui.activity;

import static org.junit.Assert.assertEquals;

import android.database.DataSetObserver;
import android.widget.EditText;
import android.widget.ListView;

import com.meizu.assistant.R;

import com.meizu.assistant.Waits;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.manager.LocalDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DriverRouteAddressActivityTest {

    /** Emptying the search box sends no query and clears the tips of the last search. */
    @Test
    public void emptySearchSendsNoQuery() throws Exception {
        StandInServer server = StandInServer.start(null);
        final AtomicInteger queries = new AtomicInteger();
        try {
            // Only paths containing /map/inputtips are counted and answered. The handler returns
            // null for any other request.
            server.handle("svc-main.example", (method, host, path, headers, body) -> {
                if (!path.contains("/map/inputtips")) return null;
                queries.incrementAndGet();
                // The body has code 200, and its value is itself a JSON string holding an array of
                // one tip, so the list is expected to show one row.
                return ("{\"code\":200,\"value\":\"[{\\\"name\\\":\\\"Jida\\\",\\\"district\\\":\\\"Xiangzhou\\\","
                        + "\\\"location\\\":\\\"113.58,22.27\\\"}]\"}").getBytes(StandardCharsets.UTF_8);
            });
            DriverRouteAddressActivity activity = Robolectric.buildActivity(DriverRouteAddressActivity.class).setup().get();
            EditText search = (EditText) activity.findViewById(R.id.mc_search_edit);
            ListView list = (ListView) activity.findViewById(R.id.address_listview);
            search.setText("Jida");
            // Polls every 100 ms for at most about Waits.LIMIT_MS. Each round runs the main looper
            // so that results posted to it reach the adapter.
            for (int i = 0; i < Waits.LIMIT_MS / 100 && list.getAdapter().getCount() == 0; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(1, list.getAdapter().getCount());

            search.setText("");
            // Waits and then runs the main looper, so a search started for the empty text would
            // have time to reach the server before the counts are checked.
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
            assertEquals(0, list.getAdapter().getCount());
            // Only the search for "Jida" reached the server.
            assertEquals(1, queries.get());
        } finally {
            // Stops the server even when an assertion fails.
            server.stop();
        }
    }

    /** The stored home address, read on a worker thread, is put into the list on the main thread. */
    @Test
    public void storedAddressShownOnMainThread() throws Exception {
        final ServiceLocator real = ServiceLocator.getInstance();
        final LocalDataManager device = (LocalDataManager) real.getService(LocalDataManager.class);
        final CountDownLatch read = new CountDownLatch(1);
        final LocalDataManager stored = (LocalDataManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{LocalDataManager.class}, (proxy, method, args) -> {
                    // Every method except getStringArrayById is passed on to the device's real
                    // manager.
                    if (!method.getName().equals("getStringArrayById")) return method.invoke(device, args);
                    // Blocks the reading thread until the test counts down the latch. This way the
                    // read ends only after the observer below is registered, so its change cannot
                    // be missed.
                    read.await();
                    // One stored address record, which the list is expected to show as a single
                    // row.
                    return new String[]{"XiangzhouJida Road 5", "113.58,22.27", "", "Xiangzhou", ""};
                });
        // Replaces the global locator for the activity's lookups. The finally block always puts
        // the real one back, so later tests are unaffected.
        ServiceLocator.setInstance(new ServiceLocator() {
            @Override
            public Object getService(Class cls) {
                return cls == LocalDataManager.class ? stored : real.getService(cls);
            }
        });
        try {
            DriverRouteAddressActivity activity = Robolectric.buildActivity(DriverRouteAddressActivity.class).setup().get();
            ListView list = (ListView) activity.findViewById(R.id.address_listview);
            final List<Thread> changes = new CopyOnWriteArrayList<>();
            list.getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // Records the thread on which each change notification runs.
                    changes.add(Thread.currentThread());
                }
            });
            read.countDown();
            for (int i = 0; i < Waits.LIMIT_MS / 100 && changes.isEmpty(); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            // Under Robolectric the test runs on the main looper thread, so this checks that the
            // first change was delivered on the main thread.
            assertEquals(Thread.currentThread(), changes.get(0));
            assertEquals(1, list.getAdapter().getCount());
        } finally {
            ServiceLocator.setInstance(real);
        }
    }
}
