/*
 * Builds RemoteViews for the two game card styles, filling text and images from a QuickCardModel.
 * Each clickable region gets a broadcast PendingIntent with the ASSISTANT action, sent to a fixed
 * package, whose "remote_event_action" extra names the region and whose other extras identify the
 * card. The singleton numbers these PendingIntents with a counter that is saved through
 * ConfigLoader. For the right-over style the item list is not bound here; it is handed as Intents
 * to a custom list view.
 */
package com.meizu.flyme.quickcardsdk.view.remote;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.internal.ConfigLoader;
import com.meizu.flyme.quickcardsdk.internal.DisplayUtils;
import com.meizu.flyme.quickcardsdk.internal.Logger;
import com.meizu.flyme.quickcardsdk.internal.StringUtils2;
import com.meizu.flyme.quickcardsdk.models.CardItemModel;
import com.meizu.flyme.quickcardsdk.models.CardType;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;

import java.util.ArrayList;
import java.util.List;

public class RemoteViewHelper {
    /**
     * The counter starts from its saved value, or 0 if none is saved, so request codes keep
     * increasing after the process restarts.
     */
    private volatile int requestCode = ConfigLoader.getInstance().getInt(ConfigLoader.getPreferenceName(), "remote_intent_request_code", 0);
    private volatile static RemoteViewHelper instance;

    private RemoteViewHelper() {

    }

    /**
     * Double-checked locking: the instance field is volatile, so a thread that skips the
     * synchronized block still sees a fully built object.
     */
    public static RemoteViewHelper getInstance() {
        if (instance == null) {
            synchronized (RemoteViewHelper.class) {
                if (instance == null) {
                    instance = new RemoteViewHelper();
                }
            }
        }

        return instance;
    }

    /**
     * Returns null for any style other than the two game styles, including the CardType.NULL
     * default set by QuickCardController, so callers must handle a null result.
     */
    public RemoteViews createRemoteViews(Context context, QuickCardModel model) {
        CardType cardViewType = model.getCardStyleUniqueId();
        RemoteViews contentView = null;
        switch(cardViewType) {
            case GAME_LARGE_IMAGE:
                contentView = new RemoteViews(context.getPackageName(), R.layout.remote_entity_game_large_image_view);
                bindLargeImageCard(context, contentView, model);
                break;

            case GAME_RIGHT_OVER:
                contentView = new RemoteViews(context.getPackageName(), R.layout.remote_entity_game_over_right_view);
                bindGameOverCard(context, contentView, model);
                break;
            default:
                break;
        }

        return contentView;
    }

    /**
     * Binds in a fixed order: header text, close-button visibility, then the header and close
     * clicks. If the content list is empty it returns at that point, leaving the images, item
     * texts and both item clicks unset. Only the first item is shown.
     */
    private void bindLargeImageCard(Context context, RemoteViews contentView, QuickCardModel model) {
        if (model != null) {
            // top
            contentView.setTextViewText(R.id.tv_top_game_large_image, model.getName());
            if (!StringUtils2.isEmpty(model.getRecommendWord())) {
                contentView.setTextViewText(R.id.tv_top_des_game_large_image, model.getRecommendWord());
            } else {
                // Setting an empty string clears the description view when there is no recommend
                // word.
                contentView.setTextViewText(R.id.tv_top_des_game_large_image, "");
            }

            // The close button is shown only when showClose is exactly 1. Any other value hides it
            // with GONE.
            setViewVisibility(contentView, R.id.img_close_game_large_image, model.getShowClose() == 1);
            Intent topIntent = new Intent("com.meizu.flyme.quickcardsdk.action.ASSISTANT");
            topIntent.putExtra("remote_event_action","game_large_click_rl_top");
            topIntent.putExtra("extra_card_longplaceid",model.getLongPlaceId());
            topIntent.putExtra("extra_card_center",model.getCenter());
            topIntent.putExtra("extra_card_packagename",model.getPackageName());
            topIntent.setPackage("com.meizu.assistant");
            // Every getBroadcast call gets a fresh request code. All four intents share the same
            // action and package, so with an equal code the system would return one shared
            // PendingIntent, and FLAG_UPDATE_CURRENT would overwrite its extras with those of the
            // last region bound.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, nextRequestCode(), topIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            setClickIntent(contentView, R.id.rl_top_game_large_image, pendingIntent);

            Intent closeIntent = new Intent("com.meizu.flyme.quickcardsdk.action.ASSISTANT");
            closeIntent.putExtra("remote_event_action","game_large_click_close");
            closeIntent.putExtra("extra_card_longplaceid",model.getLongPlaceId());
            closeIntent.putExtra("extra_card_packagename",model.getPackageName());
            // Unlike the header intent, the close intent carries no center value but adds the
            // layout id of this card style.
            closeIntent.putExtra("extra_container_xml_id",R.layout.remote_entity_game_large_image_view);
            closeIntent.setPackage("com.meizu.assistant");
            pendingIntent = PendingIntent.getBroadcast(context, nextRequestCode(), closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            setClickIntent(contentView, R.id.img_close_game_large_image, pendingIntent);

            if (model.getContent() == null || model.getContent().isEmpty()) {
                return;
            }

            CardItemModel item = model.getContent().get(0);

            // An empty or null URL leaves that image view untouched instead of setting a Uri
            // parsed from an empty string.
            if (!TextUtils.isEmpty(item.getLargeImage())) {
                contentView.setImageViewUri(R.id.img_large_game_large_image, Uri.parse(item.getLargeImage()));
            }

            if (!TextUtils.isEmpty(item.getImage())) {
                contentView.setImageViewUri(R.id.img_icon_game_large_image, Uri.parse(item.getImage()));
            }

            // setBoolean and setFloat invoke the named methods on the view by reflection. The view
            // class in this layout must therefore provide remotable setRadiusEnable(boolean) and
            // setRadiusValue(float), or applying the RemoteViews fails. The corner radii are 3dp
            // for the large image and 10dp for the icon, converted to pixels by dip2px.
            contentView.setBoolean(R.id.img_large_game_large_image, "setRadiusEnable", true);
            contentView.setFloat(R.id.img_large_game_large_image, "setRadiusValue",
                    DisplayUtils.dip2px(context, 3.0F));
            contentView.setBoolean(R.id.img_icon_game_large_image, "setRadiusEnable", true);
            contentView.setFloat(R.id.img_icon_game_large_image, "setRadiusValue",
                    DisplayUtils.dip2px(context, 10.0F));

            contentView.setTextViewText(R.id.tv_title_game_large_image,
                    item.getTitle());
            contentView.setTextViewText(R.id.tv_player_num_game_large_image,
                    item.getPlayerNum());
            contentView.setTextViewText(R.id.tv_des_game_large_image,
                    item.getDescription());
            contentView.setTextViewText(R.id.tv_game_play_large_image,
                    item.getButtonActionName());

            // The large-image and bottom-row clicks share the item's action URL, minimum platform
            // version and rpk package. The bottom intent also carries the style name and the item
            // title.
            Intent actionIntent = new Intent("com.meizu.flyme.quickcardsdk.action.ASSISTANT");
            actionIntent.putExtra("remote_event_action","game_large_click_large_image");
            actionIntent.putExtra("extra_card_longplaceid", model.getLongPlaceId());
            actionIntent.putExtra("extra_item_actionurl",item.getActionUrl());
            actionIntent.putExtra("extra_item_minplatformversion",item.getMinPlatformVersion());
            actionIntent.putExtra("extra_card_packagename",model.getPackageName());
            actionIntent.putExtra("extra_item_rpkpackagename",item.getRpkPackageName());
            actionIntent.setPackage("com.meizu.assistant");
            pendingIntent = PendingIntent.getBroadcast(context, nextRequestCode(), actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            setClickIntent(contentView, R.id.img_large_game_large_image, pendingIntent);

            Intent bottomIntent = new Intent("com.meizu.flyme.quickcardsdk.action.ASSISTANT");
            bottomIntent.putExtra("remote_event_action", "game_large_click_rl_bottom");
            bottomIntent.putExtra("extra_card_longplaceid", model.getLongPlaceId());
            // The style is sent as the enum constant's name string.
            bottomIntent.putExtra("extra_game_card_model_style", model.getCardStyleUniqueId().name());
            bottomIntent.putExtra("extra_item_actionurl", item.getActionUrl());
            bottomIntent.putExtra("extra_card_packagename", model.getPackageName());
            bottomIntent.putExtra("extra_item_minplatformversion", item.getMinPlatformVersion());
            bottomIntent.putExtra("extra_item_rpkpackagename", item.getRpkPackageName());
            bottomIntent.putExtra("extra_item_title", item.getTitle());
            bottomIntent.setPackage("com.meizu.assistant");
            pendingIntent = PendingIntent.getBroadcast(context, nextRequestCode(), bottomIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            setClickIntent(contentView, R.id.rl_bottom_game_large_image, pendingIntent);
        }
    }

    /**
     * Binds the header the same way as the large-image card, except that the recommend word is
     * passed as it is, with no empty-string replacement. If there are items, it then configures
     * the list view rec_game_over through two setIntent calls instead of setting per-item views
     * and clicks.
     */
    private void bindGameOverCard(Context context, RemoteViews contentView, QuickCardModel model) {
        if (model == null) {
            return;
        }

        contentView.setTextViewText(R.id.tv_top_game_over, model.getName());
        contentView.setTextViewText(R.id.tv_des_game_over, model.getRecommendWord());
        setViewVisibility(contentView, R.id.img_close_game_over, model.getShowClose() == 1);

        Intent topIntent = new Intent("com.meizu.flyme.quickcardsdk.action.ASSISTANT");
        topIntent.putExtra("remote_event_action","game_over_click_rl_top");
        topIntent.putExtra("extra_card_longplaceid",model.getLongPlaceId());
        topIntent.putExtra("extra_card_center",model.getCenter());
        topIntent.putExtra("extra_card_packagename",model.getPackageName());
        topIntent.setPackage("com.meizu.assistant");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, nextRequestCode(), topIntent,  PendingIntent.FLAG_UPDATE_CURRENT);
        setClickIntent(contentView, R.id.rl_top_game_over, pendingIntent);

        Intent closeIntent = new Intent("com.meizu.flyme.quickcardsdk.action.ASSISTANT");
        closeIntent.putExtra("remote_event_action", "game_over_click_close");
        closeIntent.putExtra("extra_card_longplaceid", model.getLongPlaceId());
        closeIntent.putExtra("extra_card_packagename",model.getPackageName());
        closeIntent.putExtra("extra_container_xml_id", R.layout.remote_entity_game_over_right_view);
        closeIntent.setPackage("com.meizu.assistant");
        pendingIntent = PendingIntent.getBroadcast(context, nextRequestCode(), closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        setClickIntent(contentView, R.id.img_close_game_over, pendingIntent);


        if (model.getContent() == null || model.getContent().isEmpty()) {
            return;
        }

        // This intent is never sent. It only carries the item layout ids and the child view ids
        // that the list view uses to build each row.
        Intent resourceIntent = new Intent();
        resourceIntent.putExtra("extra_item_resource_xml_id", R.layout.remote_entity_game_over_right_item_view);
        resourceIntent.putExtra("extra_item_more_xml_id", R.layout.remote_entity_game_over_right_right_view);
        resourceIntent.putExtra("extra_icon_xml_id", R.id.img_game_item_icon);
        resourceIntent.putExtra("extra_title_xml_id", R.id.tv_game_item_name);
        resourceIntent.putExtra("extra_playernum_xml_id", R.id.tv_game_item_menber);
        resourceIntent.putExtra("extra_button_xml_id", R.id.tv_game_item_play);
        resourceIntent.putExtra("extra_card_bg_xml_id", R.id.view_game_item_bg);
        // RemoteViews replays its actions in the order they were added, so the list view receives
        // these resource ids before the item data passed by setRemoteAdapter.
        contentView.setIntent(R.id.rec_game_over, "setXmlResourceId", resourceIntent);

        Intent itemIntent = new Intent();
        // Items are turned into Bundles, so the list contains only platform Parcelable types when
        // it crosses into the process that applies the views.
        itemIntent.putParcelableArrayListExtra("extra_game_item_list", toParcelableList(model.getContent()));
        itemIntent.putExtra("extra_game_skip_center", model.getCenter());
        itemIntent.putExtra("extra_game_card_model_style", model.getCardStyleUniqueId().name());
        itemIntent.putExtra("extra_card_longplaceid", model.getLongPlaceId());
        itemIntent.putExtra("extra_card_packagename",model.getPackageName());
        contentView.setIntent(R.id.rec_game_over, "setRemoteAdapter", itemIntent);
    }

    /**
     * Wraps before incrementing: if the counter holds MAX_VALUE it is reset to 0 and this call
     * returns 1. So MAX_VALUE is returned once, 0 is never returned, and the addition cannot
     * overflow. The new value is saved on every call.
     */
    private int nextRequestCode() {
        if (requestCode == Integer.MAX_VALUE) {
            requestCode = 0;
        }
        ConfigLoader.getInstance().putInt(ConfigLoader.getPreferenceName(), "remote_intent_request_code", ++requestCode);
        return requestCode;
    }

    /**
     * Returns an ArrayList of Bundles under a wildcard type so it fits
     * putParcelableArrayListExtra. An empty list gives an empty result. The only caller runs it
     * after checking that the list is neither null nor empty.
     */
    private ArrayList<? extends Parcelable> toParcelableList(List<CardItemModel> list) {
        ArrayList<Bundle> bundles = new ArrayList<>();
        for (CardItemModel model : list) {
            bundles.add(toBundle(model));
        }
        return bundles;
    }

    /**
     * Copies ten strings, two ints and a boolean under fixed keys. A null string field is stored
     * as a null value rather than being skipped.
     */
    private Bundle toBundle(CardItemModel model) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_item_title", model.getTitle());
        bundle.putString("extra_item_image", model.getImage());
        bundle.putString("extra_item_description", model.getDescription());
        bundle.putString("extra_item_actionurl", model.getActionUrl());
        bundle.putString("extra_item_large_image", model.getLargeImage());
        bundle.putString("extra_item_large_image_skipurl", model.getLargeImageSkipUrl());
        bundle.putString("extra_item_playernum", model.getPlayerNum());
        bundle.putString("extra_item_button_actionname", model.getButtonActionName());
        bundle.putString("extra_item_rpk_packagename", model.getRpkPackageName());
        bundle.putString("extra_item_bg_color", model.getBgColor());
        bundle.putInt("extra_item_type", model.getType());
        bundle.putInt("extra_item_minplatformversion", model.getMinPlatformVersion());
        bundle.putBoolean("extra_item_isExposed", model.isExposed());
        return bundle;
    }

    /**
     * Hiding uses GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
     */
    private void setViewVisibility(RemoteViews contentView, int viewId, boolean isVisible) {
        if (isVisible) {
            contentView.setViewVisibility(viewId, View.VISIBLE);
        } else {
            contentView.setViewVisibility(viewId, View.GONE);
        }
    }

    // 设置点击事件，异常时只记录日志
    private void setClickIntent(RemoteViews contentView, int viewId, PendingIntent pi) {
        // A failure is logged through the exception's toString. That view is left without a click
        // action, and the caller carries on binding the remaining views.
        try {
            contentView.setOnClickPendingIntent(viewId, pi);
        } catch (Exception e) {
            Logger.error("RemoteViewHelper", e.toString());
        }
    }
}
