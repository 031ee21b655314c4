/*
 * Checks that a saved parking record with no map image fills the parking card. The privacy flag
 * and the record go into the default shared preferences in one commit. The suggestion engine
 * package is installed and the parking switch turned on. The page is then entered and the card's
 * sections are checked for visibility and the duration text.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParkingCardTest {

    /** The last saved parking spot, with no map fetched yet, shows on the parking card. */
    @Test
    public void savedParkingSpotShowsOnTheParkingCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // The user has accepted the privacy (CTA) dialog, which the cards of priority 0 wait for.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_cta_dialog", false)
                .putString("last_parking_info", (now - 3600000L) + ";" + (now - 1800000L) + ";116.3,39.9;Gate 2")
                .commit();
        // The suggestion cards need the suggestion engine app.
        PackageInfo alphame = new PackageInfo();
        alphame.packageName = "com.meizu.alphame";
        alphame.versionCode = 2002000;
        // installPackage makes the package, with its versionCode, visible to package manager
        // queries.
        shadowOf(app.getPackageManager()).installPackage(alphame);
        ServiceLocator.getDataService().funSwitchSetting.setEnabled("key_scene_parking", true);

        CardPageHost host = new CardPageHost(app).enterPage();
        CardPageHost.waitFor(() -> host.card(ParkingPositionCardProvider.class) != null);
        View card = host.card(ParkingPositionCardProvider.class);
        assertEquals(View.VISIBLE, card.findViewById(R.id.card_root_layout).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.contentBody).getVisibility());
        // A spot without a map image yet: the card offers a photo of the spot instead of the map.
        assertEquals(View.GONE, card.findViewById(R.id.parking_info).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.bluetooth_info).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.add_photo1).getVisibility());
        // The duration field shows the disconnect_bl string rather than a computed time.
        assertEquals(app.getString(R.string.disconnect_bl), CardPageHost.text(card, R.id.driving_duration));
    }
}
