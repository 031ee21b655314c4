package com.meizu.assistant;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.meizu.assistant.service.util.CtaUtil;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AssistantAppTest {

    @Test
    public void delayedTasksStartOnlyAfterThePrivacyDialogIsAccepted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AssistantApp);
        assertTrue(CtaUtil.needShowCtaDialog(app));

        Thread.sleep(3500);
        ShadowLooper.idleMainLooper();
        assertFalse(mmsServiceStarted(app));

        // The user accepts the privacy dialog.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        controller.get().setTheme(R.style.settingTheme);
        Activity activity = controller.setup().get();
        CtaUtil.showCtaDialog("Privacy", "The assistant reads messages to build cards.", activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(CtaUtil.needShowCtaDialog(app));

        boolean started = false;
        for (int i = 0; i < 50 && !started; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            started = mmsServiceStarted(app);
        }
        assertTrue(started);
    }

    @After
    public void forgetAcceptance() throws Exception {
        // CtaUtil caches the acceptance in a static field, which outlives this test's application.
        Field cached = CtaUtil.class.getDeclaredField("ctaDialogEnabled");
        cached.setAccessible(true);
        cached.setBoolean(null, true);
    }

    private static boolean mmsServiceStarted(Application app) {
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
             intent = shadowOf(app).getNextStartedService()) {
            if ("com.meizu.assistant.action.START_MMS_SERVICE".equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
