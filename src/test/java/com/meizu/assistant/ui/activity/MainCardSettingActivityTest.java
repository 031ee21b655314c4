/*
 * Tests the card settings list of MainCardSettingActivity. Rows of viewType 1 are the added cards.
 * findAddedIndex and findUnaddedIndex give the positions of the added and unadded headers, and
 * findUnaddedIndex returns -1 when there is no unadded header. Both tests poll until the adapter
 * is filled, scroll the target row into view, click its switchWidget, and then check
 * funSwitchSetting or the list layout.
 */
package com.meizu.assistant.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.meizu.assistant.R;
import com.meizu.assistant.Waits;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.module.CardConfigItem;
import com.meizu.assistant.ui.adapter.CenterSettingAdapter;
import com.meizu.assistant.ui.card2.CardControlManager;
import com.meizu.assistant.ui.module.CardItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainCardSettingActivityTest {

    /** Switching an added card off in the card settings turns that card's setting off. */
    @Test
    public void switchingACardOffDisablesIt() throws Exception {
        MainCardSettingActivity activity = Robolectric.buildActivity(MainCardSettingActivity.class)
                .setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycleView);
        CenterSettingAdapter adapter = (CenterSettingAdapter) list.getAdapter();
        int row = -1;
        // Polls every 100 ms for at most about Waits.LIMIT_MS. Each round runs the main looper and
        // looks for the first row of viewType 1.
        for (int i = 0; i < Waits.LIMIT_MS / 100 && row < 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            for (int p = 0; p < adapter.getItemCount(); p++) {
                if (adapter.getItem(p).viewType == 1) {
                    row = p;
                    break;
                }
            }
        }
        assertTrue("no added card row", row >= 0);
        CardItem item = adapter.getItem(row);
        // The row's card must start out enabled, or switching it off would prove nothing.
        assertTrue(ServiceLocator.getDataService().funSwitchSetting.isEnabled(item.key));

        // Scrolls and lays out the list so the row has a bound view holder.
        // findViewHolderForAdapterPosition returns null for rows not laid out.
        list.scrollToPosition(row);
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        assertNotNull(holder);
        // A zero-height row would not show a usable switch, so the click needs a laid-out row.
        assertTrue("the card row is not shown", holder.itemView.getHeight() > 0);
        holder.itemView.findViewById(R.id.switchWidget).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(ServiceLocator.getDataService().funSwitchSetting.isEnabled(item.key));
    }

    /** Switching on the only unadded card while none is added leaves no empty unadded header. */
    @Test
    public void switchingTheOnlyUnaddedCardOnDropsTheUnaddedHeader() throws Exception {
        List<CardConfigItem> config = new ArrayList<>();
        for (String key : new String[]{"key_quick_action", "key_mini_app_card"}) {
            CardConfigItem item = new CardConfigItem();
            item.name = key;
            config.add(item);
        }
        // Seeds a configuration of exactly two cards, with each card's name used as its key.
        ServiceLocator.getDataService().cardOrderSetting.setCardsConfig(config);
        // Switching quick_action off puts it in the unadded section, and mini_app_card stays as
        // the only other card.
        ServiceLocator.getDataService().funSwitchSetting.setEnabled("key_quick_action", false);
        // Resets the card order so that the configuration and switch state above apply before the
        // activity builds its list.
        CardControlManager.getInstance(RuntimeEnvironment.getApplication()).resetCardOrder();
        MainCardSettingActivity activity = Robolectric.buildActivity(MainCardSettingActivity.class)
                .setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycleView);
        CenterSettingAdapter adapter = (CenterSettingAdapter) list.getAdapter();
        for (int i = 0; i < Waits.LIMIT_MS / 100 && adapter.findUnaddedIndex() < 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // The row right after the unadded header is the first unadded card.
        int row = adapter.findUnaddedIndex() + 1;
        assertEquals("key_quick_action", adapter.getItem(row).key);

        list.scrollToPosition(row);
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.switchWidget).performClick();
        ShadowLooper.idleMainLooper();

        // Turning on the only unadded card empties that section, so its header is removed.
        assertEquals(-1, adapter.findUnaddedIndex());
        // The row after the added header is now a card row of viewType 1.
        assertEquals(1, adapter.getItem(adapter.findAddedIndex() + 1).viewType);
    }
}
