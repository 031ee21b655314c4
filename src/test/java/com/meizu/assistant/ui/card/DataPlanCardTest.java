/*
 * Checks the data-plan card with one ready SIM. The card must read the month and day usage from
 * the traffic provider and show them in MB, and a click on its detail area must start the traffic
 * page of the phone manager package. The test replaces the phone service, sets the SIM state,
 * installs that package, registers the traffic provider and turns the card on, all before the page
 * is entered. tearDown undoes the phone-service swap.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;

import com.android.internal.telephony.ITelephony;
import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataPlanCardTest {
    /**
     * A long, so 300 * MB and the other products are computed in long arithmetic. 1024 * MB is 1
     * GiB.
     */
    private static final long MB = 1024 * 1024;

    /** The network manager's traffic table: one plan of 1 GB on slot 0, 300 MB used this month, 20 MB today. */
    public static class TrafficData extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query gets this same one row, whatever the URI, projection, selection or sort.
            MatrixCursor cursor = new MatrixCursor(new String[]{"slot", "imsi", "monthUsed", "monthLeft",
                    "dayUsed", "leftDay", "normalTotal"});
            // monthLeft is 724 MB, the 1024 MB plan less the 300 MB used. leftDay is given as
            // text.
            cursor.addRow(new Object[]{0, "460001234567890", 300 * MB, 724 * MB, 20 * MB, "12", 1024 * MB});
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The phone service: every SIM's radio is on. */
    private static class RadioOn extends ITelephony.Default {
        /**
         * Every other ITelephony method keeps its default answer.
         */
        @Override public boolean isRadioOnForSubscriber(int subId, String callingPackage) { return true; }
    }

    @After
    public void tearDown() {
        // The phone service installed for tests is static, so it is cleared after each test and
        // does not carry into the next.
        TelephonyManager.setupITelephonyForTest(null);
    }

    /** The month's usage shows on the data-plan card, and its detail area opens the phone manager's traffic page. */
    @Test
    public void usageShowsAndDetailOpensTrafficManager() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One SIM, ready, with its radio on.
        TelephonyManager.setupITelephonyForTest(new RadioOn());
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(0, TelephonyManager.SIM_STATE_READY);
        PackageInfo safe = new PackageInfo();
        safe.packageName = "com.meizu.safe";
        // This is the package the detail click targets. It is installed with this version code
        // before the page starts.
        safe.versionCode = 5000080;
        shadowOf(app.getPackageManager()).installPackage(safe);
        Robolectric.setupContentProvider(TrafficData.class, "com.meizu.networkmanager.monitor.data.statistic.provider");
        ServiceLocator.getDataService().funSwitchSetting.setEnabled("key_common_data_plan", true);

        CardPageHost host = new CardPageHost(app).enterPage();
        // The card can arrive before its usage data, with card_data_plan not yet visible, so the
        // poll waits for both conditions.
        CardPageHost.waitFor(() -> host.card(DataPlanCardProvider.class) != null
                && host.card(DataPlanCardProvider.class).findViewById(R.id.card_data_plan).getVisibility() == View.VISIBLE);
        View card = host.card(DataPlanCardProvider.class);
        assertEquals(View.VISIBLE, card.findViewById(R.id.card_data_plan).getVisibility());
        // Byte counts show in whole MB: 300 * MB bytes appear as "300".
        assertEquals("300", CardPageHost.text(card, R.id.planMonthUsed));
        assertEquals("20", CardPageHost.text(card, R.id.planDayUsed));
        assertEquals("724", CardPageHost.text(card, R.id.planMonthLeft));

        // Clears earlier started activities so the next read returns the one this click starts.
        shadowOf(app).clearNextStartedActivities();
        // The click acts on the copy that card() built. The activity it starts is recorded on the
        // shadow application.
        card.findViewById(R.id.detailInfo_layout).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("com.meizu.safe.TRAFFIC_MANAGER", open.getAction());
        assertEquals("com.meizu.safe", open.getPackage());
    }
}
