package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.settings.FunSwitchSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardSwitchTest {

    /** Switching a card on in the settings brings it onto the page, and off takes it away. */
    @Test
    public void switchingACardOnAndOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FunSwitchSetting switches = ServiceLocator.getDataService().funSwitchSetting;
        CardPageHost host = new CardPageHost(app).enterPage();

        switches.setEnabled("key_common_notepaper", true);
        CardPageHost.waitFor(() -> host.card(TodoCardProvider.class) != null);
        assertNotNull(host.card(TodoCardProvider.class));

        switches.setEnabled("key_common_notepaper", false);
        CardPageHost.waitFor(() -> host.card(TodoCardProvider.class) == null);
        assertNull(host.card(TodoCardProvider.class));
    }

    /** A switch never set before keeps the user's first choice, whatever its getter's default. */
    @Test
    public void firstChoiceOnAnUnsetSwitchIsKept() {
        // Called for its effect only, with the result unused, so that the test application is up
        // before ServiceLocator is used.
        RuntimeEnvironment.getApplication();
        FunSwitchSetting switches = ServiceLocator.getDataService().funSwitchSetting;

        // One switch is set true and one false, and each is checked through its getter, so the
        // test holds whatever default each getter has.
        switches.setEnabled("key_football_card", true);
        assertTrue(switches.isFootballCardEnabled());
        switches.setEnabled("key_subscribe_video", false);
        assertFalse(switches.isSubscribeVideoEnabled());
    }
}
