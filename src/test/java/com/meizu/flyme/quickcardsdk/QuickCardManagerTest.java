package com.meizu.flyme.quickcardsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.meizu.assistant.Waits;
import com.meizu.flyme.quickcardsdk.callback2.ResultCallback;
import com.meizu.flyme.quickcardsdk.internal.CardUrlUtil;
import com.meizu.flyme.quickcardsdk.location.LocationHelper;
import com.meizu.flyme.quickcardsdk.models.CardType;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.presenter.CardPresenter;
import com.meizu.flyme.quickcardsdk.view.remote.QuickCardController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The quick-game card as the app's NewsFlowManager uses it: init, the cards of a place from the
 * card server, then the card bound to RemoteViews with its content.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuickCardManagerTest {
    /**
     * Every test assigns this, three through fetchAndBind and one directly, so tearDown always has
     * a server to stop.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs up to LIMIT_MS/50 rounds, so the sleeps add up to about LIMIT_MS. Each round sleeps 50
     * ms, then idles the main looper for 100 ms of scheduled time so that answers posted to the
     * main thread are delivered. It stops as soon as box holds an entry and fails with "no answer"
     * otherwise.
     */
    private static void waitFor(List<?> box) throws InterruptedException {
        for (int i = 0; i < Waits.LIMIT_MS / 50 && box.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue("no answer", !box.isEmpty());
    }

    /**
     * Filled by the fetchCards callback; only element 0 is bound and checked.
     */
    private final List<QuickCardController> controllers = new ArrayList<>();
    /**
     * JSON fragment pasted after "showClose":1 inside the card object, so it must begin with a
     * comma; JUnit makes a new instance per test, so it is empty again in each test.
     */
    private String cardExtra = "";

    /** The card server answers one card of the place in the given style with the given item; the card is fetched and bound. */
    private RemoteViews fetchAndBind(int placeId, String style, String item) throws Exception {
        // Each call starts its own server, and the field keeps it for tearDown.
        server = StandInServer.start(null);
        // The place reply holds one card whose longPlaceId is placeId, e.g. 77 gives
        // "longPlaceId":77, and whose cardStyleUniqueId is the style string.
        server.put("svc-card.example", "/api/card/fetchByPlaces",
                "{\"code\":200,\"value\":[{\"longPlaceId\":" + placeId + ",\"packageName\":\"com.game.center\",\"name\":\"Quick games\","
                        + "\"cardStyleUniqueId\":\"" + style + "\",\"showClose\":1" + cardExtra + "}]}");
        // item is pasted into the content array, so it must be a JSON object or empty.
        server.put("svc-card.example", "/api/card/fetchByPlace", "{\"code\":200,\"value\":{\"content\":[" + item + "]}}");
        Application app = RuntimeEnvironment.getApplication();
        QuickCardManager manager = QuickCardManager.getInstance();
        // init runs before fetchCards on the shared instance that getInstance returns.
        manager.init(app);

        // A reported failure becomes an AssertionError instead of a silent timeout in waitFor.
        manager.fetchCards(app, app.getPackageName(), placeId, new ResultCallback<List<QuickCardController>>() {
            @Override
            public void onSuccess(List<QuickCardController> result) {
                controllers.addAll(result);
            }

            @Override
            public void onFailure(String msg) {
                throw new AssertionError(msg);
            }
        });
        waitFor(controllers);

        final List<RemoteViews> views = new ArrayList<>();
        // Only the first fetched controller is bound; views is a box for the asynchronous result.
        manager.bindCardView(app, controllers.get(0), new ResultCallback<RemoteViews>() {
            @Override
            public void onSuccess(RemoteViews result) {
                views.add(result);
            }

            @Override
            public void onFailure(String msg) {
                throw new AssertionError(msg);
            }
        });
        waitFor(views);
        return views.get(0);
    }

    @Test
    public void fetchCardsThenBindRemoteViews() throws Exception {
        // Place 77 lets the final assertion find placeId=77 in the recorded requests.
        RemoteViews views = fetchAndBind(77, "GAME_LARGE_IMAGE",
                "{\"title\":\"Puzzle\",\"actionUrl\":\"hap://app/puzzle\",\"rpkPackageName\":\"com.puzzle\",\"buttonActionName\":\"Play\"}");
        // The style string "GAME_LARGE_IMAGE" must come back as the matching CardType constant.
        assertEquals(CardType.GAME_LARGE_IMAGE, controllers.get(0).getModel().getCardStyleUniqueId());
        assertEquals("Quick games", controllers.get(0).getModel().getName());
        assertNotNull(views);
        // The layout id follows the card style; GAME_LARGE_IMAGE maps to the large-image game
        // layout.
        assertEquals(R.layout.remote_entity_game_large_image_view, views.getLayoutId());
        assertEquals("Puzzle", controllers.get(0).getModel().getContent().get(0).getTitle());
        // requests() records both fetches, and its text must include the place id as a query pair.
        assertTrue(server.requests().toString().contains("placeId=77"));
    }

    /** A quick-game row card shows its games in the row once the news list applies it. */
    @Test
    public void gameRowCardShowsItsGames() throws Exception {
        RemoteViews views = fetchAndBind(78, "GAME_RIGHT_OVER", "{\"title\":\"Puzzle\",\"largeImage\":\"http://img.example/p.png\","
                + "\"actionUrl\":\"hap://app/puzzle\",\"rpkPackageName\":\"com.puzzle\",\"buttonActionName\":\"Play\"}");
        Application app = RuntimeEnvironment.getApplication();
        // apply inflates the RemoteViews into real views. Measuring at exactly 1080 wide, up to
        // 2000 high, and laying out mirrors the news list placing the card before its row is read.
        View card = views.apply(app, new FrameLayout(app));
        card.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        card.layout(0, 0, 1080, card.getMeasuredHeight());
        ViewGroup row = card.findViewById(R.id.rec_game_over);
        assertEquals("Puzzle", ((TextView) row.getChildAt(0).findViewById(R.id.tv_game_item_name)).getText().toString());
    }

    /** A card that asks for the coordinates is fetched with them once the GPS fix comes in. */
    @Test
    public void cardAskingForLocationIsFetchedWithIt() throws Exception {
        // Clears the LocationHelper singleton so it is built again under this test's permission
        // and provider settings rather than kept from an earlier test.
        Field helper = LocationHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.91);
        here.setLongitude(116.4);
        // The runnable re-posts itself every 50 ms until something listens for GPS updates, then
        // delivers the fix once. It runs when waitFor idles the main looper during the fetch.
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty()) {
                    main.postDelayed(this, 50);
                } else {
                    // Stamps the fix one second before the moment it is delivered.
                    here.setTime(System.currentTimeMillis() - 1000);
                    shadowOf(locationManager).simulateLocation(here);
                }
            }
        });
        // Asks the fetched card for latitude and longitude as higher parameters.
        cardExtra = ",\"higherParameter\":[\"latitude\",\"longitude\"]";
        fetchAndBind(79, "GAME_LARGE_IMAGE", "{\"title\":\"Puzzle\",\"actionUrl\":\"hap://app/puzzle\",\"rpkPackageName\":\"com.puzzle\"}");
        // Request 0 is the place fetch; request 1 is the card fetch that must carry the
        // coordinates 39.91 and 116.4.
        String fetch = server.requests().get(1).toString();
        assertTrue(fetch, fetch.contains("latitude=39.91") && fetch.contains("longitude=116.4"));
    }

    /** A card's update link fetches the card again with the link's pairs; a bare flag or no query is passed over. */
    @Test
    public void updateLinkFetchesCardWithItsPairs() throws Exception {
        // Only the card endpoint is seeded, with an empty content list.
        server = StandInServer.start(null);
        server.put("svc-card.example", "/api/card/fetchByPlace", "{\"code\":200,\"value\":{\"content\":[]}}");
        Application app = RuntimeEnvironment.getApplication();
        QuickCardManager.getInstance().init(app);
        // A hand-built model for place 80 stands in for one that the place fetch would have
        // returned.
        QuickCardModel model = new QuickCardModel();
        model.setLongPlaceId(80);
        model.setPackageName("com.game.center");
        // As a card view hands a clicked "quickcard" link on, with its presenter.
        CardPresenter presenter = new CardPresenter(model);
        // Each of the two links is expected to cause one fetch, so the loop below waits for two
        // requests.
        CardUrlUtil.skipLink("quickcard://update", model, presenter);
        CardUrlUtil.skipLink("quickcard://update?a=1&flag&b=2", model, presenter);
        // Unlike waitFor, this loop only sleeps and never idles the main looper.
        for (int i = 0; i < Waits.LIMIT_MS / 50 && server.requests().size() < 2; i++) {
            Thread.sleep(50);
        }
        String fetches = server.requests().toString();
        // Checks only that there were two fetches and that a=1 and b=2 appear among them.
        assertEquals(fetches, 2, server.requests().size());
        assertTrue(fetches, fetches.contains("a=1") && fetches.contains("b=2"));
    }
}
