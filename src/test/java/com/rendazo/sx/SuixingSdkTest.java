package com.rendazo.sx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.meizu.assistant.Waits;
import com.rendazo.sx.collect.DeviceInfo;
import com.rendazo.sx.scene.SceneServiceClient;
import com.rendazo.sx.service.SWLocationService;
import com.rendazo.sx.suixing.SceneService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SuixingSdkTest {

    /** The parking card's path (SwManager): the bound service scans, asks the scene server and hands back its scenes. */
    @Test
    public void boundServiceDeliversTheParkingScene() throws Exception {
        // The server is stopped in the finally block, so a failed assertion does not leave it
        // running.
        StandInServer server = StandInServer.start(null);
        try {
            // One PARKING service with one h5 entry; the escaped name is compared unchanged in the
            // last assertions.
            server.put("api.test.example", "/api/app/standard/v2/service", "{\"code\":0,\"msg\":\"ok\",\"data\":{\"services\":"
                    + "[{\"sceneType\":\"PARKING\",\"sceneName\":\"North Gate Car Park\",\"longitude\":116.40,\"latitude\":39.91,"
                    + "\"serviceInfoList\":[{\"name\":\"\u505c\u8f66\u7f34\u8d39\",\"type\":\"h5\",\"url\":\"https://pay.example/park\",\"dplUrl\":\"\"}]}]}}");
            Application app = RuntimeEnvironment.getApplication();
            // Grants location and phone-state permissions so that the shadowed device-id, scan and
            // location reads below are permitted.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("864000000000001");
            WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            // One visible access point at -45 dBm is offered as the scan result.
            wifi.setWifiEnabled(true);
            ScanResult ap = new ScanResult();
            ap.SSID = "CarPark-Free";
            ap.BSSID = "70:ba:ef:14:16:33";
            ap.level = -45;
            shadowOf(wifi).setScanResults(Collections.singletonList(ap));
            // A network fix at 39.91, 116.40 stamped with the current time.
            Location here = new Location(LocationManager.NETWORK_PROVIDER);
            here.setLatitude(39.91);
            here.setLongitude(116.40);
            here.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                    .simulateLocation(here);
            // The host's part of binding: the service the SDK binds answers with its binder.
            SWLocationService service = Robolectric.buildService(SWLocationService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, SWLocationService.class), service.onBind(new Intent(app, SWLocationService.class)));

            SuixingSdk.init(app);
            // The callback is installed after init and before polling starts.
            AtomicReference<List<SceneService>> scenes = listenForScenes();
            // Up to LIMIT_MS/100 rounds: each idles the main looper so that posted work runs, then
            // sleeps 100 ms, stopping once scenes arrive.
            for (int i = 0; i < Waits.LIMIT_MS / 100 && scenes.get() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }

                        // Still null means that no scenes arrived within the limit.
                        assertNotNull(scenes.get());
            SceneService parking = scenes.get().get(0);
            assertEquals("PARKING", parking.getSceneType());
            assertEquals("North Gate Car Park", parking.getSceneName());
            assertEquals("\u505c\u8f66\u7f34\u8d39", parking.getServiceInfoList().get(0).getName());
            assertEquals("https://pay.example/park", parking.getServiceInfoList().get(0).getUrl());
        } finally {
            server.stop();
        }
    }

    /** A listener reached through the binder proxy (another process) gets the scenes, and the sender keeps its list. */
    @Test
    public void scenesReachAListenerThroughTheBinderProxy() throws Exception {
        SuixingSdk.init(RuntimeEnvironment.getApplication());
        AtomicReference<List<SceneService>> scenes = listenForScenes();
        // The reply parses to a list of one scene with an empty service list.
        List<SceneService> services = SceneServiceClient.parseServiceResult("{\"code\":0,\"msg\":\"ok\",\"data\":{\"services\":"
                + "[{\"sceneType\":\"PARKING\",\"sceneName\":\"North Gate Car Park\",\"longitude\":116.40,\"latitude\":39.91,"
                + "\"serviceInfoList\":[]}]}}").getServices();

        try {
            // Wraps the SDK's listener in the proxy, as a call from another process would reach
            // it. destroy runs in the finally block even if fillScenes throws.
            new LocationListenerProxy(new LocationListenerImpl(SuixingSdk.getInstance())).fillScenes(services);
        } finally {
            SuixingSdk.getInstance().destroy();
        }

        // The reference is read without waiting, so the scenes must have arrived by the time
        // fillScenes and destroy return.
        assertEquals(1, scenes.get().size());
        assertEquals("North Gate Car Park", scenes.get().get(0).getSceneName());
        // The sender's list still holds its one scene after delivery.
        assertEquals(1, services.size());
    }

    /** The registered LTE cell goes to the scene server with its network type and its cell identity. */
    @Test
    public void lteCellKeepsItsNetworkTypeBesideItsCellIdentity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A single registered LTE cell with MCC 460, MNC 00, TAC 4321, CI 123456 and PCI 7.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setAllCellInfo(Collections.singletonList(
                CellInfoLteBuilder.newBuilder().setRegistered(true).setCellIdentity(CellIdentityLteBuilder.newBuilder()
                        .setMcc("460").setMnc("00").setTac(4321).setCi(123456).setPci(7).build()).build()));

        JSONObject cell = DeviceInfo.getCellInfo(app).toJson();
        // Key "t" carries the network type, expected to be 4 here, beside "ci", which holds the
        // builder's 123456.
        assertEquals(4, cell.getInt("t"));
        assertEquals(123456, cell.getInt("ci"));
    }

    /** The SDK's scene callback, as the parking card sets it: the loaded scenes land in the returned reference. */
    private static AtomicReference<List<SceneService>> listenForScenes() {
        // An AtomicReference lets a set made on another thread be seen by the polling test thread.
        final AtomicReference<List<SceneService>> scenes = new AtomicReference<>();
        SuixingSdk.getInstance().setSceneCallback(new SceneCallback() {
            @Override
            public void onScenesLoaded(List<SceneService> services) {
                scenes.set(services);
            }

            // Status reports are ignored; only delivered scene lists matter to these tests.
            @Override
            public void onSceneStatus(int status, String msg) {
            }
        });
        return scenes;
    }
}
