/*
 * Robolectric tests of the app's first-run privacy dialog and the work that waits on it. Each test
 * shows the dialog through CtaUtil or through the launcher activity and clicks one of its buttons.
 * It then idles or polls the main looper until the expected effect appears: the MMS service start
 * intent, a visible parcels card title, or a finishing activity. startLauncher registers the
 * NativeBridgeService binding before the launcher starts. forgetAcceptance resets CtaUtil's cached
 * flag after every test, so the next test begins with the dialog pending.
 */
package com.meizu.assistant;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.assistant.service.util.CtaUtil;
import com.meizu.assistant.ui.activity.FakeLauncherActivity;
import com.meizu.assistant.ui.cardmanager.NativeBridgeService;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AssistantAppTest {

    @Test
    public void delayedTasksStartOnlyAfterThePrivacyDialogIsAccepted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AssistantApp);
        // The test needs the dialog still pending; otherwise the deferred work could already have
        // been released.
        assertTrue(CtaUtil.needShowCtaDialog(app));

        // Waits and then drains the main looper first, so that an MMS service start would already
        // be recorded if it were not held back by the unanswered dialog.
        Thread.sleep(3500);
        ShadowLooper.idleMainLooper();
        assertFalse(mmsServiceStarted(app));

        // The user accepts the privacy dialog.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // The theme is applied before setup, while the activity is not yet created, so the dialog
        // shown from this plain Activity uses it.
        controller.get().setTheme(R.style.settingTheme);
        Activity activity = controller.setup().get();
        CtaUtil.showCtaDialog("Privacy", "The assistant reads messages to build cards.", activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button stores acceptance, and idling runs what the click posted to the main
        // looper.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(CtaUtil.needShowCtaDialog(app));

        // Polls every 100 ms for up to Waits.LIMIT_MS, at most 600 rounds, and stops as soon as
        // the start intent is seen.
        boolean started = false;
        for (int i = 0; i < Waits.LIMIT_MS / 100 && !started; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            // mmsServiceStarted consumes the started-service record as it reads it, so each round
            // only sees services started since the previous round.
            started = mmsServiceStarted(app);
        }
        assertTrue(started);
    }

    /**
     * The launcher activity's first-run privacy dialog: its accept button stores the acceptance and shows the cards.
     * The screen is tall enough for the cards above the parcels card, whatever the machine's response cache holds.
     */
    @Test
    @Config(qualifiers = "h4000dp")
    public void acceptingThePrivacyDialogShowsTheCards() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = startLauncher(app);
        // The parcels card title serves as the marker that the card list has been laid out and
        // shown.
        String parcels = app.getString(R.string.card_sub_express_title);
        View page = activity.findViewById(android.R.id.content);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the click, the cards may appear only later, so the loop below keeps idling until
        // the title is shown or the limit passes.
        ShadowLooper.idleMainLooper();
        // showsText matches only views that are shown, so a title that exists but is hidden keeps
        // the loop going.
        for (int i = 0; i < Waits.LIMIT_MS / 100 && !showsText(page, parcels); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(CtaUtil.needShowCtaDialog(app));
        assertTrue(showsText(page, parcels));
    }

    /** Its cancel button finishes the launcher activity and leaves the dialog to show again. */
    @Test
    public void cancellingThePrivacyDialogFinishesTheActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = startLauncher(app);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Cancelling finishes the activity but stores nothing, so the dialog is still due on the
        // next start.
        assertTrue(activity.isFinishing());
        assertTrue(CtaUtil.needShowCtaDialog(app));
    }

    /**
     * Registers the service and binder that a bind for the NATIVE_BRIDGE intent resolves to, then
     * creates, starts and resumes FakeLauncherActivity. The registration comes first so that a
     * bind made while the activity starts receives this binder.
     */
    private static Activity startLauncher(Application app) {
        // The system binds NativeBridgeService for the card page's NATIVE_BRIDGE intent.
        Intent bind = new Intent("com.meizu.assistant.action.NATIVE_BRIDGE").setPackage("com.meizu.assistant");
        // The binder is the one onBind returns from a created NativeBridgeService, so the binding
        // client talks to a real service instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, NativeBridgeService.class),
                Robolectric.buildService(NativeBridgeService.class, bind).create().get().onBind(bind));
        return Robolectric.buildActivity(FakeLauncherActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    /**
     * Depth-first search for a shown TextView whose text equals the given text character for
     * character, returning at the first hit. For a view that is not a ViewGroup, the loop
     * condition fails at once and the search returns false.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @After
    public void forgetAcceptance() throws Exception {
        // CtaUtil caches the acceptance in a static field, which outlives this test's application.
        Field cached = CtaUtil.class.getDeclaredField("ctaDialogEnabled");
        cached.setAccessible(true);
        // True restores the pending-dialog state, and null is the target object because the field
        // is static.
        cached.setBoolean(null, true);
    }

    /**
     * Drains Robolectric's record of started services and returns true at the first
     * START_MMS_SERVICE action. Intents read before the match are consumed too, so a later call
     * only sees services started after this one.
     */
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
