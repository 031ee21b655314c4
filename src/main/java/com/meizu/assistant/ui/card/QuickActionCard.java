/*
 * Builds the RemoteViews for a foldable grid of up to twelve quick-action shortcuts, plus its fold
 * toggle and a single-item popup menu. createQuickActionCard fills all twelve slots through
 * fillQuickActionItem, hiding the unused ones, and shows one to three rows depending on the count.
 * Each slot gets an icon URI with a bundled drawable as fallback, and a click intent. That intent
 * is chosen by resolveActionIntent: the configured intent as is, a scanner intent from
 * MMOpenApiCaller, or a dispatch intent sent back into this package. createFoldCard only flips the
 * fold icon and animates the height.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.remote.PopupMenuParams;
import com.meizu.assistant.service.module.QuickAction;
import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.tools.DrawableUtil;
import com.meizu.assistant.tools.MixedDrawableUri;
import com.meizu.assistant.ui.util.PendingIntentUtil;
import com.meizu.assistant.ui.util.RemoteViewsCardUtil;
import com.meizu.assistant.ui.util.RemoteViewsHeightUtil;
import com.meizu.assistant.ui.util.api.MMOpenApiCaller;

import java.net.URISyntaxException;
import java.util.List;

public class QuickActionCard {

    /**
     * There is one row per grid slot, in slot order; the columns are the item container, the icon,
     * the action label and the app label, and fillQuickActionItem reads them by index 0 to 3.
     */
    private static final int[][] ITEM_IDS = {
            {R.id.item_0, R.id.image_0, R.id.text_0, R.id.app_0},
            {R.id.item_1, R.id.image_1, R.id.text_1, R.id.app_1},
            {R.id.item_2, R.id.image_2, R.id.text_2, R.id.app_2},
            {R.id.item_3, R.id.image_3, R.id.text_3, R.id.app_3},
            {R.id.item_4, R.id.image_4, R.id.text_4, R.id.app_4},
            {R.id.item_5, R.id.image_5, R.id.text_5, R.id.app_5},
            {R.id.item_6, R.id.image_6, R.id.text_6, R.id.app_6},
            {R.id.item_7, R.id.image_7, R.id.text_7, R.id.app_7},
            {R.id.item_8, R.id.image_8, R.id.text_8, R.id.app_8},
            {R.id.item_9, R.id.image_9, R.id.text_9, R.id.app_9},
            {R.id.item_10, R.id.image_10, R.id.text_10, R.id.app_10},
            {R.id.item_11, R.id.image_11, R.id.text_11, R.id.app_11},
    };

    //最多支持12个
    public static RemoteViews createQuickActionCard(Context context, List<QuickAction> actionList, boolean isFold) {
        RemoteViews card = buildQuickActionView(context, actionList, isFold);

        // More than four actions mean a second visible row. For example, 6 actions give maxRow 2,
        // so the height value is 0 when folded and -2 when unfolded; with 3 actions it is 0 either
        // way.
        final int maxRow = (actionList == null ? 0 : actionList.size()) > 4 ? 2 : 1;
        card.setInt(R.id.animate_height_layout, "setHeight", (isFold || maxRow <=1) ? 0 : -2);

        return card;
    }

    private static RemoteViews buildQuickActionView(Context context, List<QuickAction> actionList, boolean isFold) {
        RemoteViews card = new RemoteViews(context.getPackageName(), R.layout.card_quick_action);
        if (actionList != null && actionList.size() > 0) {
            // Actions past the twelfth are dropped, because ITEM_IDS has only twelve rows.
            int actionSize = Math.min(12, actionList.size());
            boolean needScroll = actionSize > 4;
            card.setViewVisibility(R.id.card_root_layout, View.VISIBLE);
            // needScroll, true beyond four actions, is passed to the foldable title together with
            // the fold toggle intent.
            RemoteViewsCardUtil.setFoldableCard(
                    card,
                    R.drawable.card_quick_action_icon,
                    context.getResources().getString(R.string.card_settings_quick_action_title),
                    isFold,
                    needScroll,
                    buildFoldIntent(context, isFold));
            // Both installation checks run once per card rather than once per slot, and their
            // results are handed to every fillQuickActionItem call.
            boolean isAlipayExist = AppUtil.isAppExist(context, "com.eg.android.AlipayGphone");
            boolean isWeixinExist = AppUtil.isAppExist(context, "com.tencent.mm");
            final int itemCount = 12;
            // All twelve slots are visited, so slots at or past actionSize get a null action and
            // are set INVISIBLE. That means a stale view from an earlier, longer list never stays
            // visible.
            for (int i = 0; i < itemCount; i++) {
                QuickAction action = (i < actionSize ? actionList.get(i) : null);
                // add a placeholder
                fillQuickActionItem(context, card, action, i, actionList.size(), isAlipayExist, isWeixinExist);
            }
            // The thresholds follow four items per line: 7 actions fill slots 0 to 6, show
            // secondLine and hide thirdLine; 9 to 12 actions show all three lines.
            if(actionSize <= 4) {
                card.setViewVisibility(R.id.secondLine, View.GONE);
                card.setViewVisibility(R.id.thirdLine, View.GONE);
            } else  if(actionSize <= 8) {
                card.setViewVisibility(R.id.secondLine, View.VISIBLE);
                card.setViewVisibility(R.id.thirdLine, View.GONE);
            } else {
                card.setViewVisibility(R.id.secondLine, View.VISIBLE);
                card.setViewVisibility(R.id.thirdLine, View.VISIBLE);
            }
        } else {  // don't show this card if action is empty at this time
            card.setViewVisibility(R.id.card_root_layout, View.GONE);
        }
        return card;
    }

    /**
     * The broadcast is limited to this app's package. The statistics tag records the state being
     * switched to: suffix 1 when the card is currently unfolded, 0 when it is folded.
     */
    private static PendingIntent buildFoldIntent(Context context, boolean isFold) {
        Intent intent = new Intent("QuickActionCard.ACTION_FOLD");
        intent.setPackage("com.meizu.assistant");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CardCommon.createPersonalButtonStatics(context, intent, "click_quick_action", "btn_click_fold__" + (!isFold ? 1 : 0));
        // Request code 0 together with FLAG_UPDATE_CURRENT means every rebuild reuses one
        // PendingIntent whose extras follow the current fold state.
        return PendingIntentUtil.getBroadcastSafely(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * idx must be in 0 to 11, because it indexes ITEM_IDS directly.
     */
    private static void fillQuickActionItem(Context context, RemoteViews card, QuickAction action, int idx, int totalCount, boolean isAlipayExist, boolean isWeixinExist) {
        int itemId = ITEM_IDS[idx][0];
        if (action == null) {
            // INVISIBLE, not GONE, so an empty slot still takes up its grid cell.
            card.setViewVisibility(itemId, View.INVISIBLE);
            return;
        }
        int imageId = ITEM_IDS[idx][1];
        int textId = ITEM_IDS[idx][2];
        int appId = ITEM_IDS[idx][3];

        card.setViewVisibility(itemId, View.VISIBLE);
        card.setTextViewText(textId, action.getActionName());
        Bundle bundle = new Bundle();
        bundle.putInt("resId", getActionIconResource(action));
        bundle.putParcelable("uri", buildActionIconUri(context, action));
        // The bundle gives the image both the bundled drawable id and the resolved icon URI
        // through a single setUriWithPlaceHolder call.
        card.setBundle(imageId, "setUriWithPlaceHolder", bundle);
        card.setTextViewText(appId, action.getAppName());

        Intent itemIntent = new Intent();
        // A state of exactly 8 opens the app's launcher activity, or an empty intent if the app
        // has none. Any other state parses the configured intent URI; if parsing fails, the empty
        // Intent created above is kept.
        if (action.getState() == 8) {
            itemIntent = context.getPackageManager().getLaunchIntentForPackage(action.getPackageName());
            if (itemIntent == null) {
                itemIntent = new Intent();
            }
        } else {
            try {
                itemIntent = Intent.parseUri(action.getIntent(), 0);
            } catch (URISyntaxException e) {
                Log.e("QuickActionCard", "", e);
            }
        }

        String tagName = "btn_click_" + action.getAppName() + "_" + action.getActionName() + "_" + idx;
        // The package is fixed before resolveActionIntent runs, so the configured intent that it
        // returns, or wraps as parsedIntent, is already bound to the action's app.
        itemIntent.setPackage(action.getPackageName());
        itemIntent = resolveActionIntent(itemIntent, action, isAlipayExist, isWeixinExist);
        // statics
        CardCommon.staticsClickButton(context, itemIntent, "click_quick_action", tagName);

        // The slot index is used as the request code, which keeps the twelve PendingIntents
        // separate even when their intents compare as equal.
        card.setOnClickPendingIntent(itemId, PendingIntentUtil.getActivitySafely(context, idx, itemIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Writes only root visibility, the fold icon and the height animation, so this RemoteViews is
     * meant to be applied over an existing quick-action card.
     */
    public static RemoteViews createFoldCard(Context context, boolean isFold) {
        RemoteViews card = new RemoteViews(context.getPackageName(), R.layout.card_quick_action);
        card.setViewVisibility(R.id.card_root_layout, View.VISIBLE);
        card.setImageViewResource(R.id.card_fold_icon, isFold ? R.drawable.ic_collapse : R.drawable.ic_expand);

        RemoteViewsHeightUtil.animateHeightToggle(card, isFold);

        return card;
    }

    public static PopupMenuParams buildUserDefinePopup(Context context) {
        return CardCommon.buildPopupMenuInfo(context,
                R.id.card_popup_icon,
                R.layout.layout_popup_single_item,
                new int[]{R.id.item1},
                new String[]{context.getResources().getString(R.string.quick_action_user_define)},
                null,
                QuickActionCardProvider.class.getName());

    }

    /**
     * The bundled drawable, if any, becomes the fallback for the action's configured icon URI; a
     * resource id of 0 leaves the fallback null. Width and height both come from the same
     * dimension.
     */
    public static Uri buildActionIconUri(Context context, QuickAction action) {
        Uri defaultUri = null;
        int resId = getActionIconResource(action);
        if (resId != 0) {
            defaultUri = Uri.parse(DrawableUtil.resourceUri(context, resId));
        }
        int defaultSize = context.getResources().getDimensionPixelOffset(R.dimen.quick_action_card_image_width);
        MixedDrawableUri uri = new MixedDrawableUri(Uri.parse(action.getIconDefault()), defaultUri, defaultSize, defaultSize);
        return uri.getResolvedUri();
    }

    public static int getActionIconResource(QuickAction action) {
        String actionFlag = action.getActionFlag();
        int id = 0;
        // The key is the "app/action" flag string, and any unmatched flag returns 0. Because this
        // is a switch on a String, a null flag throws NullPointerException.
        switch (actionFlag) {
            case "支付宝/扫一扫":
                id = R.drawable.quick_alipay_scan;
                break;
            case "支付宝/付款码":
                id = R.drawable.quick_alipay_pay;
                break;
            case "支付宝/转账":
                id = R.drawable.quick_alipay_transfer;
                break;
            case "支付宝/充值中心":
                id = R.drawable.quick_alipay_recharge;
                break;
            case "支付宝/生活缴费":
                id = R.drawable.quick_alipay_life;
                break;
            case "支付宝/车主服务":
                id = R.drawable.quick_alipay_car;
                break;
            case "支付宝/信用卡还款":
                id = R.drawable.quick_alipay_credit;
                break;
            case "支付宝/乘车码":
                id = R.drawable.quick_alipay_bus;
                break;
            case "滴滴出行/快车叫车":
                id = R.drawable.quick_didi_taxi;
                break;
            case "中国移动/套餐查询":
                id = R.drawable.quick_action_cmcc;
                break;
            case "时钟/新建闹钟":
                id = R.drawable.quick_meizu_newalarm;
                break;
            case "Meizu Pay/付款码":
                id = R.drawable.quick_meizu_pay;
                break;
            case "快递100/查快递":
                id = R.drawable.quick_kd100;
                break;
            case "咪咕快游/云游戏":
                id = R.drawable.quick_action_migu_game;
                break;
            case "携程旅行/火车票":
                id = R.drawable.quick_ctrip_train;
                break;
            case "微信/扫一扫":
                id = R.drawable.quick_weixin_scan;
                break;
            case "微信/二维码收款":
                id = R.drawable.quick_weixin_code_receipt;
                break;
            case "微信/群收款":
                id = R.drawable.quick_weixin_aa;
                break;
            case "微信/收付款":
                id = R.drawable.quick_weixin_receipt;
                break;
            case "微信/乘车码":
                id = R.drawable.quick_weixin_bus;
                break;
            case "百度地图/打车":
                id = R.drawable.quick_baidu_taxi;
                break;
            case "QQ浏览器/扫一扫":
                id = R.drawable.quick_qq_scan;
                break;
            case "相机/扫一扫":
                id = R.drawable.quick_action_camera;
                break;
        }
        return id;
    }

    /**
     * Checks run in order and the first match wins: an action owned by this package uses its
     * configured intent, the scanner flag with its app installed uses the open-API intent, and the
     * isAlipayExist package, when installed, keeps its configured intent. Everything else,
     * including that same package when it is not installed, goes through buildDispatchIntent.
     */
    private static Intent resolveActionIntent(Intent serverConfigIntent, QuickAction action, boolean isAlipayExist, boolean isWeixinExist) {
        if (action == null)
            return null;
        if ("com.meizu.assistant".equals(action.getPackageName())) {
            Log.d("QuickActionCard", "serverConfigIntent:" + serverConfigIntent);
            return serverConfigIntent;
        }

        // 走openapi-扫一扫
        if ("微信/扫一扫".equals(action.getActionFlag()) && isWeixinExist) {
            return MMOpenApiCaller.buildMMScannerIntent();
        }
        // 走服务器配置的intent
        if ("com.eg.android.AlipayGphone".equals(action.getPackageName()) && isAlipayExist) {
            return serverConfigIntent;
        }

        return buildDispatchIntent(serverConfigIntent, action);
    }

    /**
     * The dispatch intent goes back into this package and carries both the parsed intent and the
     * raw intent string, together with the action's identifying fields.
     */
    private static Intent buildDispatchIntent(Intent localIntent, QuickAction action) {
        Intent dispatchIntent = new Intent("com.meizu.assistant.action.QUICK_ACTIONS_DISPATCH");
        dispatchIntent.putExtra("pkg", action.getPackageName());
        dispatchIntent.putExtra("appName", action.getAppName());
        dispatchIntent.putExtra("parsedIntent", localIntent);
        dispatchIntent.putExtra("originIntent", action.getIntent());
        // Login is flagged by testing bit 8 of state, so any state with that bit set counts, not
        // only the exact value 8 checked in fillQuickActionItem.
        dispatchIntent.putExtra("isNeedLogin", (action.getState() & 8) != 0);
        dispatchIntent.putExtra("actionFlag", action.getActionFlag());
        dispatchIntent.putExtra("appOriginId", action.getAppOriginId());
        dispatchIntent.putExtra("pagePath", action.getPagePath());
        dispatchIntent.setPackage("com.meizu.assistant");
        return dispatchIntent;
    }
}
