/*
 * Runs the route card against served driving, transit and taxi answers. The app is given an
 * installed assistant package and map package, a current location through AlphaMe, and user-set
 * home and office addresses through RouteSettings. The card order is reset before the page opens.
 * The card should then list three items under route_container_base. Clicking the tab that is not
 * selected must turn it blue and cause a second taxi request. The server is stopped in finally, so
 * a failed assertion still frees it.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.map.mecp.util.Codec;
import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.module.AddressTipBean;
import com.meizu.assistant.api.settings.DailyWaySetting;
import com.meizu.assistant.ui.card2.CardControlManager;
import com.meizu.assistant.ui.data.RouteSettings;
import com.meizu.common.alphame.AlphaMe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RouteCardTest {

    /**
     * One driving path of 12400 m and 1560 s, made of two steps of 8000 m and 4400 m; 1560 s
     * divided by 60 gives the 26 minutes the drive item must show.
     */
    private static final String DRIVING = "{\"status\":\"1\",\"info\":\"OK\",\"infocode\":\"10000\",\"count\":\"1\","
            + "\"route\":{\"paths\":[{\"distance\":\"12400\",\"duration\":\"1560\",\"steps\":["
            + "{\"road\":\"Qinglv Road\",\"distance\":\"8000\",\"duration\":\"900\",\"polyline\":\"113.58,22.27;113.56,22.32\","
            + "\"tmcs\":[{\"distance\":\"5000\",\"status\":\"畅通\",\"polyline\":\"113.58,22.27;113.57,22.30\"},"
            + "{\"distance\":\"3000\",\"status\":\"拥堵\",\"polyline\":\"113.57,22.30;113.56,22.32\"}]},"
            + "{\"road\":\"Jiuzhou Avenue\",\"distance\":\"4400\",\"duration\":\"660\",\"polyline\":\"113.56,22.32;113.52,22.36\","
            + "\"tmcs\":[{\"distance\":\"4400\",\"status\":\"畅通\",\"polyline\":\"113.56,22.32;113.52,22.36\"}]}]}]}}";

    /** One transit route: a walk to the stop, then bus K3 (no first and last times, so it always runs). */
    private static final String TRANSIT = "{\"status\":0,\"message\":\"ok\",\"result\":{"
            + "\"origin\":{\"city_id\":140,\"city_name\":\"Zhuhai\"},\"destination\":{\"city_id\":140,"
            + "\"city_name\":\"Zhuhai\"},\"routes\":[{\"distance\":15200,\"duration\":2700,\"price\":2,\"steps\":["
            + "[{\"distance\":400,\"duration\":300,\"vehicle_info\":{\"type\":5}}],"
            + "[{\"distance\":14800,\"duration\":2400,\"vehicle_info\":{\"type\":3,\"detail\":{\"name\":\"K3\","
            + "\"on_station\":\"Jida Station\",\"off_station\":\"Gongbei\",\"stop_num\":12}}}]]}]}}";

    /**
     * Registers a package in the shadow package manager with only a name and a version code; no
     * other PackageInfo field is set.
     */
    private static void install(Application app, String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Route items (drive, taxi, then bus lines) below the tabs; each item's root is its clickable view. */
    private static ViewGroup items(View card) {
        // Returns the container itself, so getChildCount counts the route items: drive, taxi, then
        // each bus line.
        return (ViewGroup) card.findViewById(R.id.route_container_base);
    }

    /**
     * With a location and the home and company addresses set, the route card shows the drive, taxi and bus routes
     * to the tab of the hour, and its other tab's button switches the card to that destination.
     */
    @Test
    public void routeCardShowsDriveTaxiAndBusAndSwitchesTabs() throws Exception {
        StandInServer server = StandInServer.start(null);
        try {
            server.put("dualstack-arestapi.amap.com", "/v3/direction/driving", DRIVING);
            server.put("api.map.baidu.com", "/direction/v2/transit", TRANSIT);
            // The stand-in makes a host's TLS certificate on first use, which can outlast the SDKs' timeouts.
            for (String h : new String[]{"dualstack-arestapi.amap.com", "newclient.map.baidu.com",
                    "api.map.baidu.com"}) {
                ((HttpURLConnection) new URL("https://" + h + "/").openConnection()).getResponseCode();
            }
            // The taxi body is served in Codec's encoded form. Its price of 38 is what the taxi
            // item's third line must contain.
            server.put("newclient.map.baidu.com", "/client/infopass/infopass/mecp", Codec.encode(
                    "{\"flag\":0,\"msgcode\":0,\"response\":{\"duration\":1260,"
                            + "\"nearbyDriver\":{\"price\":38,\"taxiDuration\":240}}}"));
            Application app = RuntimeEnvironment.getApplication();
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_cta_dialog", false).commit();
            install(app, "com.meizu.alphame", 2002000);
            install(app, "com.baidu.BaiduMap", 900);
            // The device knows where it is: field 4 "lng,lat", field 5 the time of the fix.
            AlphaMe.getInstance().putAnswer("getLastLocation", new String[]{"China", "Guangdong", "Zhuhai",
                    "Xiangzhou", "113.58,22.27", String.valueOf(System.currentTimeMillis()), "Jida"});
            // The user set home and company in the route settings (not learnt by the device).
            ServiceLocator.getDataService().funSwitchSetting.setDriverRouteAutoAddress(false);
            // Each address holds a name, an area and a "lng,lat" string, the same layout as field
            // 4 of the location answer.
            DailyWaySetting.DailyWayData addresses = new DailyWaySetting.DailyWayData();
            addresses.home = new AddressTipBean("Home", "Xiangzhou", "113.52,22.36");
            addresses.destAddress = new AddressTipBean("Office", "Jinwan", "113.40,22.15");
            // The addresses are saved before the page opens, so the card's first load already has
            // both destinations.
            RouteSettings.updateRouteAddress(app, addresses);
            // This runs before enterPage, so the page reads the reset order when it builds its
            // cards.
            CardControlManager.getInstance(app).resetCardOrder();

            CardPageHost host = new CardPageHost(app).enterPage();
            // The card only counts as shown once all three items exist, so the wait lasts until
            // the slowest of the three answers has arrived.
            BooleanSupplier shown = () -> host.card(RouteCardProvider.class) != null
                    && items(host.card(RouteCardProvider.class)).getChildCount() == 3;
            CardPageHost.waitFor(shown);
            View card = host.card(RouteCardProvider.class);
            assertEquals(3, items(card).getChildCount());
            View drive = items(card).getChildAt(0);
            // 1560 s of driving divided by 60 is 26 minutes.
            assertTrue(((TextView) drive.findViewById(R.id.card_total_time_1)).getText().toString().contains("26"));
            // The road list must include the first step's road name.
            assertTrue(((TextView) drive.findViewById(R.id.card_all_road_1)).getText().toString().contains("Qinglv Road"));
            View taxi = items(card).getChildAt(1);
            assertTrue(((TextView) taxi.findViewById(R.id.line3)).getText().toString().contains("38"));
            View bus = items(card).getChildAt(2);
            assertEquals("K3", ((TextView) bus.findViewById(R.id.line1)).getText().toString());
            assertTrue(((TextView) bus.findViewById(R.id.line3)).getText().toString().contains("Jida Station"));

            // The current tab is whichever one is drawn in text_blue. The test finds it by color
            // because the starting tab depends on the hour.
            int blue = app.getResources().getColor(R.color.text_blue);
            boolean home = ((TextView) card.findViewById(R.id.tab_home)).getCurrentTextColor() == blue;
            // The tab to click is whichever one is not blue.
            int other = home ? R.id.tab_company : R.id.tab_home;
            card.findViewById(other).performClick();
            // The switch is complete when three items are back, the clicked tab is blue, and the
            // taxi endpoint has seen two posts: the first load and the reload after the click.
            BooleanSupplier switched = () -> shown.getAsBoolean() && ((TextView) host.card(RouteCardProvider.class)
                    .findViewById(other)).getCurrentTextColor() == blue
                    && server.posted("newclient.map.baidu.com", "/client/infopass/infopass/mecp").size() == 2;
            CardPageHost.waitFor(switched);
            assertTrue(switched.getAsBoolean());
        } finally {
            server.stop();
        }
    }
}
