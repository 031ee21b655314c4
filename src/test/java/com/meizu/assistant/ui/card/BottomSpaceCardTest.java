/*
 * Checks the bottom space card. It must sit under the news feed with the voice ball's height, and
 * it must go away when the feed's switch is turned off. The same host stays registered throughout,
 * so the removal reaches it through one of its remove callbacks.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.View;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BottomSpaceCardTest {

    /** Under the news feed the page ends in a space as high as the voice ball; without the feed there is none. */
    @Test
    public void spaceForTheVoiceBallFollowsTheNewsFeed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No setting is changed before the page starts, so the feed and its space are expected
        // under the default switches.
        CardPageHost host = new CardPageHost(app).enterPage();
        CardPageHost.waitFor(() -> host.card(BottomSpaceCardProvider.class) != null);
        View space = host.card(BottomSpaceCardProvider.class).findViewById(R.id.bottom);
        assertEquals(app.getResources().getDimensionPixelOffset(R.dimen.voice_ball_top_height),
                space.getLayoutParams().height);

        ServiceLocator.getDataService().funSwitchSetting.setEnabled("key_hot_news", false);
        // The removal arrives some time after the switch changes, so the test polls for the entry
        // to disappear.
        CardPageHost.waitFor(() -> host.card(BottomSpaceCardProvider.class) == null);
        assertNull(host.card(BottomSpaceCardProvider.class));
    }
}
