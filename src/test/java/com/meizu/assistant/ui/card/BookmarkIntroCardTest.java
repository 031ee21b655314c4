/*
 * Checks the bookmark card when no bookmark has been stored and the default-bookmark flag is left
 * unset. Its first line must be the introduction text and its first picture must be visible. Only
 * the CTA preference and the card's switch are set before the page starts.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.PreferenceManager;
import android.view.View;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookmarkIntroCardTest {

    /** On first use the card page shows the introduction bookmark with its rounded picture. */
    @Test
    public void firstUseShowsTheIntroductionBookmark() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The user has accepted the privacy (CTA) dialog, which the cards of priority 0 wait for.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_cta_dialog", false).commit();
        ServiceLocator.getDataService().funSwitchSetting.setEnabled("key_common_bookmark", true);

        CardPageHost host = new CardPageHost(app).enterPage();
        // Polls the raw RemoteViews in the map, so the card is applied to a view only once, after
        // it has arrived.
        CardPageHost.waitFor(() -> host.cards.get(BookmarkCardProvider.class.getName()) != null);
        // The page applies the card's views; a view that can't take them leaves the card blank.
        View card = host.card(BookmarkCardProvider.class);
        assertEquals(app.getString(R.string.introduce_about_bookmark), CardPageHost.text(card, R.id.text_0));
        // A visible image_0 shows that the introduction bookmark came with its picture.
        assertEquals(View.VISIBLE, card.findViewById(R.id.image_0).getVisibility());
    }
}
