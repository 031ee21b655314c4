/*
 * Checks the sync reminder. The applied account id is "1000", a synced bookmark exists and the
 * signed-in account is "2000", so opening the card page shows the reminder card. Clicking its
 * right bottom button must remove the card, store "2000" as the applied id and leave the synced
 * bookmark in place.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentValues;
import android.provider.Settings;
import android.view.View;

import com.meizu.assistant.R;
import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.service.util.CtaUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SyncRemindCardTest {

    /** Another account signs in over synced data: the card asks, and "keep" applies the new account. */
    @Test
    public void accountChangeAsksAndKeepAppliesTheNewAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceLocator.getDataService().syncSetting.setAppliedFlymeId("1000");
        ContentValues synced = new ContentValues();
        synced.put("uri", "https://example.org/synced");
        synced.put("name", "Synced page");
        synced.put("uuid", "synced-uuid");
        synced.put("sync_status", "S");
        // The row goes in through syncUri with sync_status "S". It is read back at the end through
        // BookmarkUris.uri by its uuid, and exactly one match means the keep action left it.
        app.getContentResolver().insert(DbUris.BookmarkUris.syncUri, synced);
        // The user keeps synced data on sign-out (the maker's settings key is not on this device, so the code reads "").
        Settings.Global.putInt(app.getContentResolver(), "", 1);
        shadowOf(AccountManager.get(app)).addAccount(new Account("2000", "com.meizu.account"));
        CtaUtil.acceptCta(app);

        CardPageHost host = new CardPageHost(app).enterPage();
        CardPageHost.waitFor(() -> host.card(SyncRemindCardProvider.class) != null);
        View card = host.card(SyncRemindCardProvider.class);
        assertEquals(app.getString(R.string.card_sync_remind_desc_no_name), CardPageHost.text(card, R.id.sync_remind_desc));

        card.findViewById(R.id.card_bottom_button_right).performClick();
        // Running the main looper lets the work posted by the click proceed before the test polls
        // for the card's removal.
        ShadowLooper.idleMainLooper();
        CardPageHost.waitFor(() -> host.card(SyncRemindCardProvider.class) == null);
        assertNull(host.card(SyncRemindCardProvider.class));
        // The applied id must have moved from "1000" to the signed-in account's "2000".
        assertEquals("2000", ServiceLocator.getDataService().syncSetting.getAppliedFlymeId());
        assertTrue(app.getContentResolver().query(DbUris.BookmarkUris.uri, null, "uuid=?",
                new String[]{"synced-uuid"}, null).getCount() == 1);
    }
}
