/*
 * Shows a guide card while the CTA consent dialog is still required, on supported launchers only,
 * and removes it once consent is given. The card's buttons send a click broadcast: confirm accepts
 * the CTA and removes the card, and cancel goes home. Acceptance reported through the CtaUtil
 * listener removes the card and tears down both the listener and the receiver.
 */
package com.meizu.assistant.ui.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.RemoteViews;

import com.meizu.assistant.service.util.CtaUtil;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.cardmanager.CardProvider;
import com.meizu.assistant.ui.util.LauncherSupportManager;

public class GuideCardProvider extends CardProvider implements CtaUtil.CtaCallback {
    private GuideClickReceiver clickReceiver;
    /**
     * Zero or less means no card is showing; flushPendingCount resets it after removal, so removal
     * happens only once.
     */
    private int cardId;

    @Override protected void onCreate(final Context context) {
        // On unsupported launchers no card, listener or receiver is set up.
        if (!LauncherSupportManager.getInstance(context.getApplicationContext()).isSupported()) {
            return;
        }

        if (CtaUtil.needShowCtaDialog(context)) {
            if (cardId <= 0) {
                RemoteViews remoteViews = GuideCard.buildGuideView(context);
                cardId = addCard(remoteViews, 0L, 0L, 3);
            }

            CtaUtil.addListener(this);
        }

        // The receiver is registered even when no dialog is needed, so click broadcasts are
        // handled in every supported case.
        registerClickReceiver();
    }

    @Override public void onCtaAccepted() {
        Log.d("GuideCardProvider", "onAllowBtnClick");
        // Calling onDestroy here unregisters at once, so later click broadcasts are no longer
        // received.
        flushPendingCount();
        onDestroy();
    }

    @Override protected void onDestroy() {
        CtaUtil.removeListener(this);
        unregisterClickReceiver();
    }

    private final class GuideClickReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }

            if ("com.meizu.assistant.action.GUIDE_CARD_CLICK_ACTION".equals(intent.getAction())) {
                boolean isConfirmed = intent.getBooleanExtra("is_confirmed", false);
                handleButtonClick(isConfirmed);
            }
        }
    }

    private void registerClickReceiver() {
        if (clickReceiver == null) {
            clickReceiver = new GuideClickReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.meizu.assistant.action.GUIDE_CARD_CLICK_ACTION");
            getContext().registerReceiver(clickReceiver, filter);
        }
    }

    private void unregisterClickReceiver() {
        if (clickReceiver != null) {
            getContext().unregisterReceiver(clickReceiver);
            clickReceiver = null;
        }
    }

    private void handleButtonClick(boolean isConfirmed) {
        AssistantLog.debug("GuideCardProvider", "handleButtonClick:" + isConfirmed);
        if (isConfirmed) {
            // If acceptance also reaches onCtaAccepted, the zeroed cardId keeps the removal from
            // repeating.
            CtaUtil.acceptCta(getContext());
            flushPendingCount();
        } else {
            ActivityJump.goHome(getContext());
        }
    }

    private void flushPendingCount() {
        if (cardId > 0) {
            removeCard(cardId);
            cardId = 0;
        }
    }

}
