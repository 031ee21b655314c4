/*
 * Builds the RemoteViews for the app recommendation card, always from the card_app_recommend
 * layout. buildAppList fills in the title and the bottom buttons, then hands the recycler view two
 * intents: one describing the item layout and one carrying the ad items. buildStatusView uses the
 * same layout but hides the list and shows a loading tip or a network tip instead.
 * buildInstallUpdate returns a RemoteViews with a single action that asks the list to refresh one
 * ad's install button. Every method is static, and no state is kept between calls.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.remote.data.AdBean;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.util.PendingIntentUtil;
import com.meizu.assistant.ui.util.RemoteViewsCardUtil;

import java.util.ArrayList;
import java.util.List;

public final class AppRecommendCard {
    /**
     * load ad information
     *
     * @param context  context
     * @param dataList ad list
     * @return {@link android.widget.RemoteViews} for ad
     */
    public static final RemoteViews buildAppList(@NonNull Context context,
            List<AdBean> dataList) {
        RemoteViews appList = new RemoteViews(context.getPackageName(), R.layout.card_app_recommend);

        // A null or empty list hides the whole root layout rather than showing an empty list. The
        // early return skips the title, the buttons and the adapter.
        if (dataList == null || dataList.size() == 0) {
            appList.setViewVisibility(R.id.card_root_layout, View.GONE);
            return appList;
        }

        appList.setViewVisibility(R.id.card_root_layout, View.VISIBLE);
        // set card title
        RemoteViewsCardUtil.setCardTitle(appList, R.drawable.card_app_recommend_icon,
                context.getResources().getString(R.string.card_title_download_app));

        // Shows the list, the divider and the bottom buttons and hides the tip layout. This is the
        // reverse of what buildStatusView sets.
        setListVisibility(appList, true);
        bindBottomButtons(context, appList);

        bindAdAdapter(context, appList, dataList);
        return appList;
    }

    /**
     * Each setIntent call records a reflective call of the named method on the recycler view,
     * passing the given intent. RemoteViews applies its actions in the order they were added, so
     * the view receives the item layout description before the ad data.
     */
    private static void bindAdAdapter(@NonNull Context context,
            @NonNull RemoteViews appList, List<AdBean> dataList) {
        // set adapter
        appList.setIntent(R.id.recycler_view, "setXmlResourceId", createAdLayoutIntent(context));
        appList.setIntent(R.id.recycler_view, "setRemoteAdapter", createAdDataIntent(dataList));
    }

    /**
     * Turns each AdBean into a Bundle with toBundle and ships the list under "extra_app_data". The
     * cast holds because the list is created as an ArrayList just above. buildAppList has already
     * ruled out a null or empty list before this runs.
     */
    private static Intent createAdDataIntent(@NonNull List<AdBean> adList) {
        Intent adDataIntent = new Intent();
        List<Bundle> adBundle = new ArrayList<>();
        for (AdBean ad : adList) {
            adBundle.add(ad.toBundle());
        }
        adDataIntent.putParcelableArrayListExtra("extra_app_data", (ArrayList<? extends Parcelable>) adBundle);
        return adDataIntent;
    }

    /**
     * Describes one list item to the recycler view. It sends one item layout id, the seven child
     * view ids, the placeholder drawable id, the icon corner radius as a float read from a
     * dimension resource, and three button labels.
     */
    private static Intent createAdLayoutIntent(Context context) {
        Intent adLayoutIntent = new Intent();
        adLayoutIntent.putExtra("extra_item_layout_id", new int[] {
                R.layout.item_app_recommend
        });
        adLayoutIntent.putExtra("extra_xml_ids", new int[] {
                R.id.img, R.id.title, R.id.summary, R.id.item_left, R.id.item_right,
                R.id.install_btn, R.id.install_btn_tips
        });
        adLayoutIntent.putExtra("extra_img_holder_id", R.drawable.img_place_holder);
        adLayoutIntent.putExtra("extra_icon_radius", context.getResources().getDimension(R.dimen.card_img_radius));
        Resources resources = context.getResources();
        // The labels travel as an array with no keys, so only their position tells them apart. The
        // order is install complete, continue, then idle; keep that order when adding or removing
        // a label.
        adLayoutIntent.putExtra("extra_item_btn_strings", new String[] {
                                        resources.getString(R.string.assistant_install_complete_text),
                                        resources.getString(R.string.ad_install_continue),
                resources.getString(R.string.assistant_install_idle_text),
                                });
        return adLayoutIntent;
    }

    /**
     * Builds the card showing the loading or network-unavailable tip instead of the list.
     */
    public static final RemoteViews buildStatusView(@NonNull Context context, boolean loaing) {
        RemoteViews installStatus = new RemoteViews(context.getPackageName(),
                R.layout.card_app_recommend);

        // Unlike the empty case in buildAppList, the status card is always shown.
        installStatus.setViewVisibility(R.id.card_root_layout, View.VISIBLE);
        // set card title
        RemoteViewsCardUtil.setCardTitle(installStatus, R.drawable.card_app_recommend_icon,
                context.getResources().getString(R.string.card_title_download_app));

        // Hides the list, divider and bottom buttons and shows the tip layout in their place.
        setListVisibility(installStatus, false);

        bindTipView(context, installStatus, loaing);

        return installStatus;
    }


    private static final void bindTipView(@NonNull  Context context,
            @NonNull RemoteViews dateCard, boolean isLoading) {
        // While loading, the tip has no click target, and passing null clears any earlier one.
        // Otherwise a tap opens the card settings screen, and the text reads as network
        // unavailable.
        PendingIntent pendingIntent = isLoading ? null : ActivityJump.createCardSettingsPendingIntent(context);
        dateCard.setOnClickPendingIntent(R.id.card_default_tip_layout, pendingIntent);
        dateCard.setTextViewText(R.id.card_default_tip_tv,
                context.getResources().getString(isLoading ? R.string.mc_loading_view_text : R.string.network_unavailable));
    }

    /**
     * build start installation
     *
     * @param context
     * @param adBean used to send start installation message
     * @return update to install a apk
     */
    public static final RemoteViews buildInstallUpdate(Context context, AdBean adBean) {
        // This RemoteViews carries nothing but the install-button action: no title, no visibility
        // and no adapter. Those come only from buildAppList.
        RemoteViews update = new RemoteViews(context.getPackageName(), R.layout.card_app_recommend);
        bindInstallButton(context, update, adBean);
        return update;
    }

    private static void bindInstallButton(Context context, RemoteViews update, AdBean adBean) {
        // Packs the ad's uuid together with its full bundle into one Bundle, which is passed to
        // "updateAdInstallButton" on the list.
        Bundle data = new Bundle();
        data.putString("extra_install_ad_uuid", adBean.uuid);
        data.putParcelable("extra_install_ad_button_data", adBean.toBundle());
        update.setBundle(R.id.recycler_view, "updateAdInstallButton", data);
    }

    /**
     * Toggles the list-related views as a group. The tip layout always takes the opposite
     * visibility, so exactly one of list or tip shows. For example, true gives the list VISIBLE
     * and the tip GONE.
     */
    private static final void setListVisibility(@NonNull RemoteViews dateCard, boolean isVisible) {
        dateCard.setViewVisibility(R.id.recycler_view, isVisible ? View.VISIBLE : View.GONE);
        dateCard.setViewVisibility(R.id.div_horizontal, isVisible ? View.VISIBLE : View.GONE);
        dateCard.setViewVisibility(R.id.card_bottom_button_layout, isVisible ? View.VISIBLE : View.GONE);
        dateCard.setViewVisibility(R.id.card_default_tip_layout, isVisible ? View.GONE : View.VISIBLE);
    }

    private static final void bindBottomButtons(Context context, RemoteViews dateCard) {
        dateCard.setTextViewText(R.id.card_bottom_button_left, context.getResources().getString(R.string.card_download_app_switch));
        dateCard.setOnClickPendingIntent(R.id.card_bottom_button_left, createSwitchIntent(context));

        dateCard.setTextViewText(R.id.card_bottom_button_right, context.getResources().getString(R.string.card_download_app_more));
        dateCard.setOnClickPendingIntent(R.id.card_bottom_button_right, createMoreIntent(context));
    }

    /**
     * The switch button sends a broadcast with request code 5 and FLAG_UPDATE_CURRENT. The click
     * statistic is attached using the application context.
     */
    private static PendingIntent createSwitchIntent(Context context) {
        Intent changeAppIntent = new Intent("com.meizu.assistant.action.ACTION_DOWNLOAD_APP_SWITCH");
        changeAppIntent.setPackage(changeAppIntent.getPackage());
        changeAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CardCommon.createPersonalButtonStatics(context.getApplicationContext(), changeAppIntent,
                "click_card_recommend",
                "btn_app_change");

        // Request code 5 here and 6 in createMoreIntent keep the two bottom buttons' pending
        // intents apart.
        return PendingIntentUtil.getBroadcastSafely(context, 5,
                changeAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent createMoreIntent(Context context) {
        // The "more" button opens an activity built by createMstoreIntent. The click statistic is
        // attached to that intent before it is wrapped with request code 6.
        Intent mstoreIntent = ActivityJump.createMstoreIntent();
        CardCommon.staticsClickButton(context, mstoreIntent, "click_card_recommend", "btn_more_app");
        return PendingIntentUtil.getUpdateActivitySafely(context, 6, mstoreIntent);
    }
}
