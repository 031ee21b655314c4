/*
 * Drives the place card two ways: through the whole card page, where the scene SDK's init answer
 * is read back from the GeekManager log tag, and directly through PlaceCard.buildRemoteViews,
 * whose RemoteViews are inflated and inspected. The page test must set its preconditions before
 * enterPage: an installed package with a version code, the CTA flag turned off and the place
 * switch turned on.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import com.lorleza.geek.sdk.BaseGeekCallback;
import com.lorleza.geek.sdk.scene.GeekCore;
import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.service.module.GeekPlaceBean;
import com.meizu.assistant.ui.module.PlaceCardBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlaceCardTest {

    /**
     * The app carries no scene SDK app key: the place card's GeekManager gets the SDK's
     * token-not-found answer to init, the SDK stays uninitialized and the card shows no place.
     */
    @Test
    public void withoutAppKeyTheSdkRefusesInitAndNoPlaceShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo suggestions = new PackageInfo();
        suggestions.packageName = "com.meizu.alphame";
        suggestions.versionCode = 2002000;
        shadowOf(app.getPackageManager()).installPackage(suggestions);
        // A false show_cta_dialog stands for an accepted privacy dialog, which the page's cards
        // wait for before loading.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_cta_dialog", false).commit();
        ServiceLocator.getDataService().funSwitchSetting.setEnabled("key_scene_place", true);
        CardPageHost host = new CardPageHost(app).enterPage();
        // The awaited log line must carry the result field with the token-not-found code, so any
        // other init outcome keeps the match false.
        String answer = "\"result\":" + BaseGeekCallback.INIT_RESULT_TOKEN_NOT_FOUND;
        CardPageHost.waitFor(() -> ShadowLog.getLogsForTag("GeekManager").stream()
                .anyMatch(l -> l.msg.startsWith("Init. data") && l.msg.contains(answer)));

        // The same condition is checked again after the wait, so the test fails here if waitFor
        // returned without it holding.
        assertTrue(ShadowLog.getLogsForTag("GeekManager").stream()
                .anyMatch(l -> l.msg.startsWith("Init. data") && l.msg.contains(answer)));
        assertTrue(!GeekCore.getInstance().initialized);
        assertNull(host.card(PlaceCardProvider.class));
    }

    /** A place whose banner comes without an image URL still builds its card; the banner is hidden. */
    @Test
    public void bannerWithoutImageIsHidden() {
        Application app = RuntimeEnvironment.getApplication();
        PlaceCardBean place = new PlaceCardBean();
        place.shopName = "Corner Cafe";
        place.services = new ArrayList<>();
        // One service entry is given so the card has its usual content; only the banner is left
        // without an image URL.
        place.services.add(new PlaceCardBean.PlaceService("Menu", "https://cafe.example/menu", "https://cafe.example/menu.png", 0));
        place.bannerInfo = new GeekPlaceBean.GeekBannerList();
        // The banner gets a title but no image URL, which is the case under test.
        place.bannerInfo.title = "Today's offer";

        // apply inflates the RemoteViews into a view tree under a new FrameLayout, so a visibility
        // set through the RemoteViews can be read back.
        View card = PlaceCard.buildRemoteViews(app, place).apply(app, new FrameLayout(app));
        assertEquals(View.GONE, card.findViewById(R.id.place_banner).getVisibility());
    }
}
