/*
 * Builds the place card's remote views: a title area with the shop name and a rounded logo, an
 * optional rounded banner, and up to four service entries. buildRemoteViews fills each part and
 * delegates click targets to buildTitleIntent, buildBannerIntent and bindService. bindService,
 * through buildServiceIntent, chooses a browser, direct-service or plain data intent from a
 * urlType code. Each clickable target is tagged with click statistics before it is wrapped in a
 * pending activity intent. buildPopupMenu separately describes a two-item menu whose intents
 * differ only in their menu index extra.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.remote.PopupMenuParams;
import com.meizu.assistant.remote.util.RemoteImageUtils;
import com.meizu.assistant.service.module.CardServerConfigKey;
import com.meizu.assistant.service.module.GeekPlaceBean.GeekBannerList;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.module.PlaceCardBean;
import com.meizu.assistant.ui.module.PlaceCardBean.PlaceService;
import com.meizu.assistant.ui.util.CardImageUtil;
import com.meizu.assistant.ui.util.PendingIntentUtil;
import com.meizu.assistant.ui.util.RemoteViewsCardUtil;

import java.util.List;

public class PlaceCard {
    /**
     * Each row holds one service slot's container, label and icon ids. bindService reads columns
     * 0, 1 and 2, and the four rows match the loop bound in buildRemoteViews.
     */
    private static final int[][] serviceViewIds = { { R.id.item_0, R.id.text_0, R.id.service_icon_0 },
            { R.id.item_1, R.id.text_1, R.id.service_icon_1 },
            { R.id.item_2, R.id.text_2, R.id.service_icon_2 },
            { R.id.item_3, R.id.text_3, R.id.service_icon_3 } };

    public static RemoteViews buildRemoteViews(Context context, PlaceCardBean place) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.card_place);
        List<PlaceService> services = place != null ? place.services : null;
        // Without a place, or without at least one service, the card is hidden. The returned views
        // are never null.
        if (place == null || services == null || services.size() == 0) {
            remoteViews.setViewVisibility(R.id.card_root_layout, View.GONE);
            return remoteViews;
        } else {
            remoteViews.setViewVisibility(R.id.card_root_layout, View.VISIBLE);
        }

        String widthTitle = context.getResources().getString(R.string.card_place_title);
        RemoteViewsCardUtil.setPopupCardTitle(remoteViews, R.drawable.card_scene_place_icon,
                widthTitle);

        // A single pixel radius, read from the dimension resource, rounds both the logo and the
        // banner.
        float bannerRadius = context.getResources().getDimensionPixelOffset(
                R.dimen.place_card_banner_radius);
        Uri srcShopIconUri = null;
        if (place.logoUrl != null) {
            srcShopIconUri = CardImageUtil.getPlaceCardShopIcon(context, Uri.parse(place.logoUrl));
        }
        remoteViews.setTextViewText(R.id.place_name, place.shopName);
        remoteViews.setImageViewUri(R.id.place_icon, srcShopIconUri);
        RemoteImageUtils.setRoundedCorners(remoteViews, R.id.place_icon, true, bannerRadius);
        remoteViews.setOnClickPendingIntent(R.id.place_title_area,
                buildTitleIntent(context, remoteViews, place.appUrl));

        // The banner shows only when bannerInfo and its imageUrl are both present.
        if (place.bannerInfo == null || place.bannerInfo.imageUrl == null) {
            remoteViews.setViewVisibility(R.id.place_banner, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.place_banner, View.VISIBLE);
            remoteViews.setImageViewUri(R.id.place_banner, Uri.parse(place.bannerInfo.imageUrl));
            RemoteImageUtils.setRoundedCorners(remoteViews, R.id.place_banner, true, bannerRadius);
            remoteViews.setOnClickPendingIntent(R.id.place_banner,
                    buildBannerIntent(context, place.bannerInfo));
        }

        int serviceSize = services.size();
        PlaceService service = null;
        // All four slots are bound on every call. Slots past the end of the list get null, so
        // bindService hides them.
        for (int i = 0; i < 4; i++) {
            if (i < serviceSize) {
                service = services.get(i);
            } else {
                service = null;
            }
            bindService(context, remoteViews, service, i, place.shopName);
        }
        return remoteViews;
    }
    
    private static PendingIntent buildTitleIntent(Context context, RemoteViews remoteViews, String appUrl) {
       
        if(TextUtils.isEmpty(appUrl) || !CardServerConfigKey.isTitleClickable()){
            remoteViews.setBoolean(R.id.place_icon, "setTouchEffectEnable", false);
            return null;
        }
        
        final Intent intent;
        if (appUrl.startsWith("hap://app")) {
            intent = ActivityJump.createDirectServiceDefaultIntent(appUrl);
        } else {
            intent = ActivityJump.createBrowserViewIntent(context, appUrl);
        }
        CardCommon.staticsClickButton(context, intent, "click_card_place_geek",
                "btn_scene_main_page");
        return PendingIntentUtil.getActivitySafely(context, 6, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);    
        
    }

    private static PendingIntent buildBannerIntent(Context context, GeekBannerList bannerList) {
        
        // Banner clicks follow the same title clickability flag. urlType 0 opens the browser, 1
        // opens a direct service, and 2 builds a data intent limited to packageName. Any other
        // value gives the banner no click target.
        if(!CardServerConfigKey.isTitleClickable()){
            return null;
        }
        
        final Intent intent;
        if (bannerList.urlType == 0) {
            intent = ActivityJump.createBrowserViewIntent(context, bannerList.url);
        } else if (bannerList.urlType == 1) {
            intent = ActivityJump.createDirectServiceDefaultIntent(bannerList.url);
        } else if (bannerList.urlType == 2) {
            intent = new Intent();
            intent.setPackage(bannerList.packageName);
            intent.setData(Uri.parse(bannerList.url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = null;
        }

        if (intent == null) {
            return null;
        }
        CardCommon.staticsClickButton(context, intent, "click_card_place_geek",
                "btn_place_card_banner");
        return PendingIntentUtil.getActivitySafely(context, 7, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

    }
    
    private static void bindService(Context context, RemoteViews remoteViews, PlaceService service, int serviceIndex, final String shopName) {
        int itemViewId = serviceViewIds[serviceIndex][0];
        int textViewId = serviceViewIds[serviceIndex][1];
        int imageViewId = serviceViewIds[serviceIndex][2];

        // A slot missing either its icon URL or its name is hidden, even when the service object
        // exists.
        if (service == null || TextUtils.isEmpty(service.iconUrl)
                || TextUtils.isEmpty(service.name)) {
            remoteViews.setViewVisibility(itemViewId, View.GONE);
            return;
        }
        remoteViews.setViewVisibility(itemViewId, View.VISIBLE);
        remoteViews.setTextViewText(textViewId, service.name);
        remoteViews.setImageViewUri(imageViewId, Uri.parse(service.iconUrl));

        final Intent intent = buildServiceIntent(context, service);
        // The statistics key joins shop and service name with an underscore: shop "Cafe" and
        // service "Menu" give "Cafe_Menu".
        final String key = shopName + "_" + service.name;
        CardCommon.staticsClickButton(context, intent, "click_card_place_geek", key);
        // The request code is the slot index, which keeps each of the four service pending intents
        // distinct.
        PendingIntent serviceIntent = PendingIntentUtil.getActivitySafely(context, serviceIndex,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(itemViewId, serviceIntent);
    }

    /**
     * Unlike the banner, urlType 2 here sets no package. Unknown types yield an empty Intent
     * rather than null, so a pending intent is still built for the slot.
     */
    private static Intent buildServiceIntent(Context context, PlaceService service) {
        final Intent intent;

        if (service.urlType == 0) {
            intent = ActivityJump.createBrowserViewIntent(context, service.actionUrl);
        } else if (service.urlType == 1) {
            intent = ActivityJump.createDirectServiceDefaultIntent(service.actionUrl);
        } else if (service.urlType == 2) {
            intent = new Intent();
            intent.setData(Uri.parse(service.actionUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent();
        }

        return intent;

    }

    /**
     * Items, texts and intents are matched by array position. The first menu entry's intent
     * carries index 2 and the second carries index 1. The provider's class name is passed along
     * with the menu description.
     */
    public static PopupMenuParams buildPopupMenu(Context context) {

        Intent exchangeCardIntent = new Intent();
        exchangeCardIntent.putExtra("EXTRA_MENU_INDEX", 2);
        Intent deleteCardIntent = new Intent();
        deleteCardIntent.putExtra("EXTRA_MENU_INDEX", 1);

        final String popupMenuItem1 = context.getResources().getString(
                R.string.card_place_pop_menu_item_1);
        final String popupMenuItem = context.getResources().getString(
                R.string.card_place_pop_menu_item);

        return CardCommon.buildPopupMenuInfo(context, R.id.card_popup_icon,
                R.layout.layout_popup_two_item, new int[] { R.id.card_popup_menu_1,
                        R.id.card_popup_menu_2 }, new String[] { popupMenuItem1, popupMenuItem },
                new Intent[] { exchangeCardIntent, deleteCardIntent }, PlaceCardProvider.class
                        .getName());
    }

}
