/*
 * Checks the express card's empty state. With the CTA accepted, the express switch on and no phone
 * bound, the card page shows the subscribe tip, and clicking that tip must start
 * ExpressLoginDispatchActivity.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.service.util.CtaUtil;
import com.meizu.assistant.ui.activity.ExpressLoginDispatchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubscribeExpressCardTest {

    /** With no phone bound for parcels the express card invites to subscribe, and its tip opens the binding. */
    @Test
    public void subscribePromptOpensPhoneBinding() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CtaUtil.acceptCta(app);
        ServiceLocator.getDataService().funSwitchSetting.setEnabled("key_common_express", true);

        CardPageHost host = new CardPageHost(app).enterPage();
        CardPageHost.waitFor(() -> host.card(SubscribeExpressCardProvider.class) != null);
        View card = host.card(SubscribeExpressCardProvider.class);
        assertEquals(app.getString(R.string.card_sub_express_tip_title), CardPageHost.text(card, R.id.card_default_tip_tv));

        // Clearing the recorded activities makes getNextStartedActivity return the one started by
        // the click. View.performClick runs the listener synchronously, so no wait is needed
        // before reading it.
        shadowOf(app).clearNextStartedActivities();
        card.findViewById(R.id.card_default_tip_tv).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ExpressLoginDispatchActivity.class.getName(), opened.getComponent().getClassName());
    }
}
