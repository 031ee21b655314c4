/*
 * Checks the taxi info lookup end to end against the server. The reply is registered encoded with
 * Codec, the SDK is initialised, a listener is set on the TripApi singleton, and getTaxiInfo is
 * called with a start and end point. The listener stores the result code and the TaxiInfo, then
 * counts down a latch that the test awaits for up to Waits.LIMIT_MS. The server is stopped in
 * finally, so it is released even when an assertion fails.
 */
package com.baidu.map.mecp.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.map.mecp.MecpSDKInitializer;
import com.baidu.map.mecp.trip.listener.OnGetTaxiInfoListener;
import com.baidu.map.mecp.trip.model.TaxiInfo;
import com.baidu.map.mecp.trip.model.TaxiInfoOption;
import com.baidu.map.mecp.util.Codec;

import com.meizu.assistant.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TripApiTest {

    /** The taxi tab's lookup, as TaxiRouterHelper makes it: duration and price come from the server's estimate. */
    @Test
    public void taxiInfoCarriesTheServersEstimate() throws Exception {
        StandInServer server = StandInServer.start(null);
        try {
            // The reply goes through Codec.encode, and the request body is read back through
            // Codec.decode, so both directions of the exchange are encoded.
            server.put("newclient.map.baidu.com", "/client/infopass/infopass/mecp", Codec.encode(
                    "{\"flag\":0,\"msgcode\":0,\"response\":{\"duration\":1260,"
                            + "\"nearbyDriver\":{\"price\":38,\"taxiDuration\":240}}}"));
            // The stand-in makes a host's TLS certificate on first use, which can take longer
            // than the SDK's 4 s timeout: let it make it first.
            ((HttpURLConnection) new URL("https://newclient.map.baidu.com/").openConnection()).getResponseCode();
            // The SDK is initialised after the warm-up request and before any TripApi call.
            MecpSDKInitializer.initialize(RuntimeEnvironment.getApplication());
            final CountDownLatch done = new CountDownLatch(1);
            // -100 shows that no result has arrived yet; a call to the listener overwrites it.
            final AtomicInteger state = new AtomicInteger(-100);
            final AtomicReference<TaxiInfo> info = new AtomicReference<>();
            // The listener is set before getTaxiInfo so that the reply has somewhere to go.
            TripApi.getInstance().setOnGetTaxiInfoListener(new OnGetTaxiInfoListener() {
                @Override
                public void onGetTaxiInfoResult(int resultCode, TaxiInfo taxiInfo) {
                    state.set(resultCode);
                    info.set(taxiInfo);
                    done.countDown();
                }
            });
            TripApi.getInstance().getTaxiInfo(new TaxiInfoOption().from(39.91, 116.40).to(39.99, 116.31));

            assertTrue(done.await(Waits.LIMIT_MS, TimeUnit.MILLISECONDS));
            assertEquals(0, state.get());
            // The duration 1260 comes from the response's top-level duration. The price 38 and the
            // receive duration 240 come from nearbyDriver's price and taxiDuration.
            assertEquals(1260, info.get().getDuration());
            assertEquals(38, info.get().getPrice());
            assertEquals(240, info.get().getReceiveDuration());
            // The decoded request names the getTaxiInfo call.
            String sent = Codec.decode(server.posted("newclient.map.baidu.com", "/client/infopass/infopass/mecp").get(0));
            assertTrue(sent, sent.contains("getTaxiInfo"));
        } finally {
            server.stop();
        }
    }
}
