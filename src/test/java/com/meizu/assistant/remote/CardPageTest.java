package com.meizu.assistant.remote;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.Waits;
import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.ui.cardmanager.NativeBridgeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardPageTest {

    /**
     * Depth-first search for the first TextView whose text equals the given text, returning null
     * when none matches. Unlike showsText in AssistantAppTest, it ignores whether the view is
     * shown.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A todo in the app's provider shows as a card in the page the launcher activity hosts. */
    @Test
    public void providerCardShowsInCardPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The system binds NativeBridgeService for the page's NATIVE_BRIDGE intent.
        Intent bind = new Intent("com.meizu.assistant.action.NATIVE_BRIDGE").setPackage("com.meizu.assistant");
        // The binding is registered before the bridge is created, so the page's bind resolves to a
        // created NativeBridgeService's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, NativeBridgeService.class),
                Robolectric.buildService(NativeBridgeService.class, bind).create().get().onBind(bind));
        ContentValues todo = new ContentValues();
        todo.put("text", "buy milk");
        todo.put("status", 0);
        app.getContentResolver().insert(DbUris.TodoUris.uri, todo);
        // Turns on the function switch keyed key_common_notepaper before the page loads, so the
        // card that switch governs is allowed to show.
        ServiceLocator.getDataService().funSwitchSetting.setEnabled("key_common_notepaper", true);

        // As FakeLauncherActivity joins the page: created with its host, its view set, resumed, entered, shown.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CardBridge bridge = new ApkCodeCardBridge(app);
        bridge.onHostCreate(host);
        // Attaching the bridge's view as the host's content puts the page in a window so it can
        // lay out.
        host.setContentView(bridge.getView());
        bridge.onHostResume();
        bridge.onCardPageEnter();
        bridge.onReadyToShowCard();

        View page = bridge.getView();
        // Polls every 100 ms for up to Waits.LIMIT_MS, idling the main looper each round so
        // updates posted to it run, and stops once the text is found.
        for (int i = 0; i < Waits.LIMIT_MS / 100 && findText(page, "buy milk") == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The page's root hides its views from findViewById; the card list is reached as CardContainer reaches it.
        assertNotNull(findText(((RootLinearLayout) page).findViewRecursive(R.id.recycler), "buy milk"));
    }
}
