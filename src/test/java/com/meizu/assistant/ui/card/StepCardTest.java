/*
 * Checks that the steps card shows the pedometer's figures. A small ContentProvider registered
 * under the pedometer authority answers every query with one row, holding either the step count or
 * the weight. The test enables the sport switch, opens the card page through CardPageHost, waits
 * for the steps card and reads its text views. The provider must be both installed as package
 * metadata and attached to its authority before the page starts, so that it is in place when the
 * card first queries it.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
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
public class StepCardTest {

    /** The pedometer's provider: today's steps and the user's weight. */
    public static class Pedometer extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        /**
         * Returns one row with one column whatever the selection: 10000 when the Uri's last
         * segment is "steps", otherwise 60f. MatrixCursor.addRow throws IllegalArgumentException
         * unless the row has as many values as the projection has columns, so callers must ask for
         * exactly one column.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"steps".equals(uri.getLastPathSegment()) ? 10000 : 60f});
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Today's steps show on the steps card with the distance and calories they make. */
    @Test
    public void stepsShowOnTheStepsCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.meizu.net.pedometerprovider";
        provider.name = Pedometer.class.getName();
        provider.packageName = "com.meizu.net.pedometer";
        PackageInfo pedometer = new PackageInfo();
        pedometer.packageName = "com.meizu.net.pedometer";
        pedometer.providers = new ProviderInfo[]{provider};
        // Installing the package lets package-manager lookups of the pedometer succeed.
        // setupContentProvider then creates Pedometer and binds it to the authority, so resolver
        // queries reach it.
        shadowOf(app.getPackageManager()).installPackage(pedometer);
        Robolectric.setupContentProvider(Pedometer.class, provider.authority);
        ServiceLocator.getDataService().funSwitchSetting.setEnabled("key_common_sport", true);

        CardPageHost host = new CardPageHost(app).enterPage();
        CardPageHost.waitFor(() -> host.card(StepCardProvider.class) != null);
        View card = host.card(StepCardProvider.class);
        assertEquals("10000", CardPageHost.text(card, R.id.step_count));
        // The expected figures agree with 0.68 m per step (10000 × 0.68 m = 6.80 km) and with 60 ×
        // 6.80 = 408 kcal.
        assertEquals("6.80 km", CardPageHost.text(card, R.id.step_distance));
        assertEquals("408 kcal", CardPageHost.text(card, R.id.step_calories));
        // Asserting GONE checks that the card did not fall back to its default tip.
        assertEquals(View.GONE, card.findViewById(R.id.step_default_tip).getVisibility());
    }
}
