/*
 * Checks the card that reports an automatically bound parcel phone number. ExpressSetting receives
 * the bound map for SIM 1, the bound flags, the bound phone list and the already-queried flag. The
 * express switch is turned on before the page is entered. The test reads the first phone line,
 * then clicks the bottom button and expects the card to leave and shouldShowPhoneBoundGuide to
 * return false.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.settings.ExpressSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PhoneBoundCardTest {

    /** After the SIM's number was bound for parcels the card tells which, and "got it" dismisses it for good. */
    @Test
    public void autoBoundNumberShowsAndGotItDismisses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // What the subscribe card's automatic binding leaves once the server accepted SIM 1's number.
        ArrayMap<Integer, String> bound = new ArrayMap<>();
        // Key 1 is the SIM, and the value is its number; the expected tip passes "1" and that
        // number as the auto_bind_success_tips arguments.
        bound.put(1, "13800138000");
        ExpressSetting.saveAutoBoundPhoneNumbers(app, bound);
        ExpressSetting.setHasPhoneAutoBound(app, true);
        ExpressSetting.setHasPhoneBound(app, true);
        ExpressSetting.bindPhones(app, Collections.singletonList("13800138000"), String.valueOf(System.currentTimeMillis()));
        ExpressSetting.setHasAlreadyQueryImeiExpress(app, true);
        ServiceLocator.getDataService().funSwitchSetting.setEnabled("key_common_express", true);

        CardPageHost host = new CardPageHost(app).enterPage();
        CardPageHost.waitFor(() -> host.card(ExpressPhoneBoundCardProvider.class) != null);
        View card = host.card(ExpressPhoneBoundCardProvider.class);
        assertEquals(app.getString(R.string.auto_bind_success_tips, "1", "13800138000"), CardPageHost.text(card, R.id.phone1));
        // The map holds one entry, so the second phone line stays hidden.
        assertEquals(View.GONE, card.findViewById(R.id.phone2).getVisibility());

        card.findViewById(R.id.card_bottom_button_layout).performClick();
        // Idling the main looper runs the work posted by the click before waiting for the card to
        // leave.
        ShadowLooper.idleMainLooper();
        CardPageHost.waitFor(() -> host.card(ExpressPhoneBoundCardProvider.class) == null);
        assertNull(host.card(ExpressPhoneBoundCardProvider.class));
        // The setting reads false after the click, so the dismissal is stored and not only removed
        // from the page.
        assertFalse(ExpressSetting.shouldShowPhoneBoundGuide(app));
    }
}
