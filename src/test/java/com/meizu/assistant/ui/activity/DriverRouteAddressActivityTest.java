/*
 * Serves one input tip for any path containing /map/inputtips and counts those requests. The test
 * types "Jida", polls until the address list shows the single tip, and then empties the search
 * box. It expects the list to be cleared and the request count to still be 1, which shows that the
 * empty text sent no query.
 */
package com.meizu.assistant.ui.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.meizu.assistant.R;

import com.meizu.assistant.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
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
            // Returning null leaves other paths unhandled. The response's value field is itself a
            // JSON string, holding an array of one tip.
            server.handle("svc-main.example", (method, host, path, headers, body) -> {
                if (!path.contains("/map/inputtips")) return null;
                queries.incrementAndGet();
                return ("{\"code\":200,\"value\":\"[{\\\"name\\\":\\\"Jida\\\",\\\"district\\\":\\\"Xiangzhou\\\","
                        + "\\\"location\\\":\\\"113.58,22.27\\\"}]\"}").getBytes(StandardCharsets.UTF_8);
            });
            DriverRouteAddressActivity activity = Robolectric.buildActivity(DriverRouteAddressActivity.class).setup().get();
            EditText search = (EditText) activity.findViewById(R.id.mc_search_edit);
            ListView list = (ListView) activity.findViewById(R.id.address_listview);
            // Typing into the box is what leads to a query; the loop then waits for the tip row.
            search.setText("Jida");
            for (int i = 0; i < Waits.LIMIT_MS / 100 && list.getAdapter().getCount() == 0; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(1, list.getAdapter().getCount());

            search.setText("");
            // The fixed 300 ms wait and the idle give any query set off by the empty text time to
            // arrive and be counted before the asserts.
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
            assertEquals(0, list.getAdapter().getCount());
            // The single request counted is the one for "Jida".
            assertEquals(1, queries.get());
        } finally {
            server.stop();
        }
    }
}
