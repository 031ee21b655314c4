/*
 * Carries per-card display settings and copies them to and from a Bundle: resource ids, pixel
 * sizes, scroll limits and the PendingIntents and Intents for card events. saveToBundle and
 * restoreFromBundle use the same key and type for each instance field, so a state saved on one
 * side is rebuilt field for field on the other. A field added to one method needs the same key in
 * the other, or it silently restores as 0, false or null. The three static fields are not saved.
 */
package com.meizu.assistant.remote;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

public class CardState {
    public static int reserved1;
    public static int reserved2;
    public static int reserved3;
    public int animMzActivityToNextCloseEnter;
    public int animMzSearchAppCloseEnter;
    public int animMzSearchAppCloseExit;
    @DrawableRes
    public int cardBgDrawableResId;
    /**
     * Private with no accessor in this class; its value only travels through the Bundle.
     */
    private boolean cardMiniAppTipsShown;
    public float cardRadius;
    /**
     * A nested Bundle stored as a Parcelable; it stays null unless assigned.
     */
    public Bundle miguCardBundle;
    public Intent scrollEndServiceIntent = null;
    public int scrollMaxPx = 0;
    public float scrollMaxAlpha;
    public int scrollFixedDistance = 0;
    public PendingIntent viewOnClickPendingIntent = null;
    public PendingIntent listScrolledPendingIntent = null;
    /**
     * Stays null when unset; putIntArray stores the null, and getIntArray returns null again.
     */
    public int[] quickAppHeadViewIds = null;
    /**
     * Private like cardMiniAppTipsShown, so it is set only by restoreFromBundle.
     */
    private boolean autoShowMiniAppCard = false;
    public boolean isMiniAppCardOpened = false;
    @StringRes
    public int newsTitleStringId;
    @DrawableRes
    public int newsBtnBgDrawableId;
    @DrawableRes
    public int newsBtnRefreshDrawableId;
    @DrawableRes
    public int newsBtnBackTopDrawableId;
    /**
     * Typed as an Intent despite its name; restore casts the stored parcelable to Intent.
     */
    public Intent newsCardBackTopPendingIntent = null;
    public boolean newsCardOpened = false;
    public Intent newsCardFullScreenReportIntent = null;
    /**
     * These sizes and view ids default to 0, which is also what restore yields when a key is
     * missing.
     */
    public int cardMarginLr = 0;
    public int cardMarginTop = 0;
    public int cardTitleHeight = 0;
    public int cardHeadAreaHeight = 0;
    public int cardTitleIconMarginStart = 0;
    public int cardNewsTitleHeight = 0;
    public int newsCardRootLayoutId = 0;
    public int newsCardTitleId = 0;
    public int newsFlowRvId = 0;

    /**
     * Writes every instance field under its own key; null Parcelables and arrays are stored as
     * null entries.
     */
    public void saveToBundle(Bundle bundle) {
        bundle.putParcelable("scroll_end_service_intent", this.scrollEndServiceIntent);
        bundle.putInt("scroll_max_px", this.scrollMaxPx);
        bundle.putFloat("scroll_max_alpha", this.scrollMaxAlpha);
        bundle.putInt("scroll_fixed_distance", this.scrollFixedDistance);
        bundle.putParcelable("view_on_click_pending_intent", this.viewOnClickPendingIntent);
        bundle.putParcelable("list_scrolled_pending_intent", this.listScrolledPendingIntent);
        bundle.putIntArray("quick_app_head_view_ids", this.quickAppHeadViewIds);
        bundle.putBoolean("auto_show_mini_app_card", this.autoShowMiniAppCard);
        bundle.putBoolean("is_mini_app_card_opened", this.isMiniAppCardOpened);
        bundle.putInt("card_bg_drawable_res_id", this.cardBgDrawableResId);
        bundle.putInt("news_title_string_id", this.newsTitleStringId);
        bundle.putInt("news_btn_bg_drawable_id", this.newsBtnBgDrawableId);
        bundle.putInt("news_btn_refresh_drawable_id", this.newsBtnRefreshDrawableId);
        bundle.putInt("news_btn_back_top_drawable_id", this.newsBtnBackTopDrawableId);
        bundle.putBoolean("news_card_opened", this.newsCardOpened);
        bundle.putParcelable("news_card_back_top_pending_intent", this.newsCardBackTopPendingIntent);
        bundle.putParcelable("news_card_full_screen_report_intent", this.newsCardFullScreenReportIntent);
        bundle.putFloat("card_radius", this.cardRadius);
        bundle.putInt("card_margin_lr", this.cardMarginLr);
        bundle.putInt("card_margin_top", this.cardMarginTop);
        bundle.putInt("card_title_height", this.cardTitleHeight);
        bundle.putInt("card_head_area_height", this.cardHeadAreaHeight);
        bundle.putInt("card_title_icon_margin_start", this.cardTitleIconMarginStart);
        bundle.putInt("card_news_title_height", this.cardNewsTitleHeight);
        bundle.putBoolean("card_mini_app_tips_shown", this.cardMiniAppTipsShown);
        bundle.putInt("anim_mz_activity_to_next_close_enter", this.animMzActivityToNextCloseEnter);
        bundle.putInt("anim_mz_search_app_close_enter", this.animMzSearchAppCloseEnter);
        bundle.putInt("anim_mz_search_app_close_exit", this.animMzSearchAppCloseExit);
        bundle.putInt("news_card_root_layout_id", this.newsCardRootLayoutId);
        bundle.putInt("news_card_title_id", this.newsCardTitleId);
        bundle.putInt("news_flow_rv_id", this.newsFlowRvId);
        bundle.putParcelable("migu_card_bundle", this.miguCardBundle);
    }

    /**
     * Reads each key back. Missing ints and floats give 0, booleans false and objects null,
     * matching the declared defaults, so an empty Bundle resets every field.
     */
    public void restoreFromBundle(Bundle bundle) {
        // The casts assume the types saveToBundle wrote; a key holding a different Parcelable type
        // throws ClassCastException.
        this.scrollEndServiceIntent = (Intent) bundle.getParcelable("scroll_end_service_intent");
        this.scrollMaxPx = bundle.getInt("scroll_max_px");
        this.scrollMaxAlpha = bundle.getFloat("scroll_max_alpha");
        this.scrollFixedDistance = bundle.getInt("scroll_fixed_distance");
        this.viewOnClickPendingIntent = (PendingIntent) bundle.getParcelable("view_on_click_pending_intent");
        this.listScrolledPendingIntent = (PendingIntent) bundle.getParcelable("list_scrolled_pending_intent");
        this.quickAppHeadViewIds = bundle.getIntArray("quick_app_head_view_ids");
        this.autoShowMiniAppCard = bundle.getBoolean("auto_show_mini_app_card");
        this.isMiniAppCardOpened = bundle.getBoolean("is_mini_app_card_opened");
        this.cardBgDrawableResId = bundle.getInt("card_bg_drawable_res_id");
        this.newsTitleStringId = bundle.getInt("news_title_string_id");
        this.newsBtnBgDrawableId = bundle.getInt("news_btn_bg_drawable_id");
        this.newsBtnRefreshDrawableId = bundle.getInt("news_btn_refresh_drawable_id");
        this.newsBtnBackTopDrawableId = bundle.getInt("news_btn_back_top_drawable_id");
        this.newsCardOpened = bundle.getBoolean("news_card_opened");
        this.newsCardBackTopPendingIntent = (Intent) bundle.getParcelable("news_card_back_top_pending_intent");
        this.newsCardFullScreenReportIntent = (Intent) bundle.getParcelable("news_card_full_screen_report_intent");
        this.cardRadius = bundle.getFloat("card_radius");
        this.cardMarginLr = bundle.getInt("card_margin_lr");
        this.cardMarginTop = bundle.getInt("card_margin_top");
        this.cardTitleHeight = bundle.getInt("card_title_height");
        this.cardHeadAreaHeight = bundle.getInt("card_head_area_height");
        this.cardTitleIconMarginStart = bundle.getInt("card_title_icon_margin_start");
        this.cardNewsTitleHeight = bundle.getInt("card_news_title_height");
        this.cardMiniAppTipsShown = bundle.getBoolean("card_mini_app_tips_shown");
        this.animMzActivityToNextCloseEnter = bundle.getInt("anim_mz_activity_to_next_close_enter");
        this.animMzSearchAppCloseEnter = bundle.getInt("anim_mz_search_app_close_enter");
        this.animMzSearchAppCloseExit = bundle.getInt("anim_mz_search_app_close_exit");
        this.newsCardRootLayoutId = bundle.getInt("news_card_root_layout_id");
        this.newsCardTitleId = bundle.getInt("news_card_title_id");
        this.newsFlowRvId = bundle.getInt("news_flow_rv_id");
        this.miguCardBundle = (Bundle) bundle.getParcelable("migu_card_bundle");
    }
}
