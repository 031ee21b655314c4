/*
 * Checks the path from tapping a train smart-reminder notification to its dialog. A tap intent
 * carrying a SmartRemindEvent is run through SmartRemindInteractionService by hand, and the test
 * polls until a dialog appears. It then reads the dialog's route text and presses navigate.
 * RemindManager's instance is created before the tap is handled.
 */
package com.meizu.assistant.ui.cache;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.Waits;
import com.meizu.assistant.ui.module.SmartRemindEvent;
import com.meizu.assistant.ui.service.SmartRemindInteractionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SmartRemindDialogTest {

    /** Tapping a train reminder shows its dialog with the route to the station; navigate opens the map. */
    @Test
    public void trainReminderTapShowsTheRouteDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Smart reminders run only beside the voice assistant that supplies the location.
        PackageInfo alphame = new PackageInfo();
        alphame.packageName = "com.meizu.alphame";
        alphame.versionCode = 2000000;
        shadowOf(app.getPackageManager()).installPackage(alphame);
        RemindManager.getInstance(app);
        // A train event two hours ahead, with a place given as a latitude,longitude string and the
        // station name the dialog is expected to show.
        SmartRemindEvent event = new SmartRemindEvent(7, 7, "mms_train", System.currentTimeMillis() + TimeUnit.HOURS.toMillis(2),
                0, 0, 0, 0, "22.27,113.57", "Zhuhai Station", "station");
        event.repeatCount = TimeUnit.MINUTES.toMillis(40);
        Intent tap = new Intent("com.meizu.assistant.action.CLICK_SMART_REMIND_NOTIFICATION")
                .putExtra("assistant_extra.SMART_REMIND_EVENT", event);
        Robolectric.buildIntentService(SmartRemindInteractionService.class, tap).create().get().onStart(tap, 1);
        // Polls up to LIMIT_MS / 100 rounds until any dialog exists; if none appears, the next
        // lines fail on a null dialog.
        for (int i = 0; i < Waits.LIMIT_MS / 100 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView route = dialog.findViewById(R.id.route_message);
        assertTrue(route.getText().toString().contains("Zhuhai Station"));

        // Earlier started activities are cleared so the assertion below sees only what the
        // navigate click started.
        shadowOf(app).clearNextStartedActivities();
        dialog.findViewById(R.id.btn_navigate).performClick();
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }
}
