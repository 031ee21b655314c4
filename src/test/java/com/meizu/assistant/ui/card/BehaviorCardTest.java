/*
 * Checks the behavior card against a fixed usage summary. A test ContentProvider is registered
 * under BehaviorCardProvider's authority and answers every query with one row. The card's text
 * fields are read once the page shows the card, and the expected strings follow from that row's
 * numbers.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.pm.PackageInfo;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BehaviorCardTest {

    /** The usage provider's summary of today, in the column order the card reads. */
    public static class Behavior extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"c0", "c1", "c2", "c3", "c4"});
            // Worked values: 7500000 ms is 125 minutes, shown as 2 h and 5 min; 37 and 12 go to
            // the screen-on and notification fields as they stand; the last column names one app
            // with 1800000 ms, which is 30 minutes.
            cursor.addRow(new Object[]{7500000L, 0, 37, 12, "com.meizu.assistant=[3, 1800000]"});
            return cursor;
        }

        /**
         * Only query returns data; the other operations do nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Today's screen time, counts and most used app show on the behavior card. */
    @Test
    public void todaysUsageShowsOnTheBehaviorCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo alphame = new PackageInfo();
        alphame.packageName = "com.meizu.alphame";
        alphame.versionCode = 2002000;
        shadowOf(app.getPackageManager()).installPackage(alphame);
        // Registration uses the authority from behaviorUri, so the card's query of that URI
        // reaches this provider.
        Robolectric.setupContentProvider(Behavior.class, BehaviorCardProvider.behaviorUri.getAuthority());
        ServiceLocator.getDataService().funSwitchSetting.setEnabled("key_behavior", true);

        CardPageHost host = new CardPageHost(app).enterPage();
        CardPageHost.waitFor(() -> host.card(BehaviorCardProvider.class) != null);
        View card = host.card(BehaviorCardProvider.class);
        assertEquals("2", CardPageHost.text(card, R.id.total_use_h));
        assertEquals("5", CardPageHost.text(card, R.id.total_use_m));
        assertEquals("37", CardPageHost.text(card, R.id.screen_on));
        assertEquals("12", CardPageHost.text(card, R.id.notifications));
        assertEquals(View.VISIBLE, card.findViewById(R.id.app_1).getVisibility());
        assertEquals("30" + app.getString(R.string.behavior_app_total_minute_single),
                CardPageHost.text(card, R.id.txt_total1));
        // The row names only one app, so the second app slot is gone.
        assertEquals(View.GONE, card.findViewById(R.id.app_2).getVisibility());
    }
}
