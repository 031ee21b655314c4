/*
 * Turns click broadcasts from remote game cards into actions. It reads the event name and card
 * extras from the intent and builds a QuickAppRequest for header and item clicks, which it hands
 * to QuickAppLauncher. Each click is reported to StatsReporter, and on close the subclass removes
 * the card through onCardClosed. Unknown events are ignored.
 */
package com.meizu.flyme.quickcardsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.flyme.quickcardsdk.install.QuickAppLauncher;
import com.meizu.flyme.quickcardsdk.install.QuickAppUtils;
import com.meizu.flyme.quickcardsdk.models.QuickAppRequest;
import com.meizu.flyme.quickcardsdk.stats.StatsReporter;

/**
 * Handles the clicks of the remote game cards built by RemoteViewHelper (action
 * "com.meizu.flyme.quickcardsdk.action.ASSISTANT"): the header opens the card's game center, the
 * image and bottom bar open the item, the close icon is reported and handed to the host.
 */
public abstract class RemoteViewReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String event = intent.getStringExtra("remote_event_action");
        // Intents without an event name are ignored.
        if (event == null) {
            return;
        }
        // A missing place id reads as 0, and that 0 still goes into the source channel and the
        // stats.
        long placeId = intent.getLongExtra("extra_card_longplaceid", 0);
        String cardPackageName = intent.getStringExtra("extra_card_packagename");
        // Computed once for every event, including close, which does not use it.
        String sourceChannel = QuickAppUtils.buildCacheKey(context, placeId);
        switch (event) {
            case "game_large_click_rl_top":
            // The large-image and right-over styles share this branch. The center value is both
            // the deep link and the input that decides whether it launches as a game.
            case "game_over_click_rl_top": {
                String center = intent.getStringExtra("extra_card_center");
                QuickAppRequest request = new QuickAppRequest.Builder()
                        .deepLink(center)
                        .sourceChannel(sourceChannel)
                        .build();
                QuickAppLauncher.launch(context, request, QuickAppUtils.isQuickGamePackage(center));
                StatsReporter.getInstance().reportNoticeMoreGameClickById(placeId, cardPackageName);
                break;
            }
            case "game_large_click_large_image":
            case "game_large_click_rl_bottom": {
                QuickAppRequest request = new QuickAppRequest.Builder()
                        .deepLink(intent.getStringExtra("extra_item_actionurl"))
                        .sourceChannel(sourceChannel)
                        .build();
                // A missing minimum platform version reads as -1 and is passed to the launcher as
                // it is.
                QuickAppLauncher.launch(context, intent.getIntExtra("extra_item_minplatformversion", -1), request);
                StatsReporter.getInstance().reportGameIconClickById(intent.getStringExtra("extra_game_card_model_style"),
                        placeId, intent.getStringExtra("extra_item_rpkpackagename"),
                        intent.getStringExtra("extra_item_title"), cardPackageName);
                break;
            }
            case "game_large_click_close":
            case "game_over_click_close":
                // The close is reported first, and then the host is asked to remove the card. A
                // missing layout id reads as 0.
                StatsReporter.getInstance().reportCloseClickById(placeId, cardPackageName);
                onCardClosed(context, cardPackageName, intent.getIntExtra("extra_container_xml_id", 0));
                break;
            default:
                break;
        }
    }

    /**
     * The user closed the card of this package shown with this layout: the host removes it.
     */
    protected abstract void onCardClosed(Context context, String cardPackageName, int containerLayoutId);
}
