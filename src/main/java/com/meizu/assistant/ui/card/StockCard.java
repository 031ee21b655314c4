/*
 * Builds RemoteViews for the stock card, always from the card_stock layout. buildStockCard
 * produces the full card: a foldable title, then either an add-stock tip when no stocks are given,
 * or the stock list with its item layout, data, an optional bottom button and a height. The other
 * public builders each return a RemoteViews with one change: the fold toggle, a new color plan or
 * refreshed prices. buildStockCard and buildPriceRefresh both rely on createStockDataIntent, so
 * both send stocks under the same extra key. buildPopupMenu describes the card's two-item menu.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.remote.PopupMenuParams;
import com.meizu.assistant.remote.data.StockBean;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.util.PendingIntentUtil;
import com.meizu.assistant.ui.util.RemoteViewsCardUtil;
import com.meizu.assistant.ui.util.RemoteViewsHeightUtil;

import java.util.ArrayList;
import java.util.List;

public class StockCard {
    /**
     * @return Stock widget
     */
    public static RemoteViews buildStockCard(Context context, List<StockBean> addedStocks,boolean isExpanded) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.card_stock);
        // Folding is offered only with more than three stocks. For example, three stocks give
        // false and four give true.
        final boolean isFoldEnable = addedStocks != null && addedStocks.size() > 3;

        // card title
        RemoteViewsCardUtil.setFoldableCard(remoteViews,
                R.drawable.card_stock_icon,
                context.getResources().getString(R.string.card_settings_stock_title),
                isExpanded,
                isFoldEnable,
                createFoldIntent(context, isExpanded)
                );

        // In the empty state the tip shows, the list container is hidden, and tapping the tip
        // opens the stock search page. The early return skips the adapter and the height.
        if (addedStocks == null || addedStocks.size() == 0) {
            remoteViews.setViewVisibility(R.id.card_default_tip_layout, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.animate_height_layout, View.GONE);
            remoteViews.setTextViewText(R.id.card_default_tip_tv, context.getString(R.string.stock_add));
            remoteViews.setOnClickPendingIntent(R.id.card_default_tip_tv, createSearchIntent(context));
            return remoteViews;
        }
        remoteViews.setViewVisibility(R.id.card_default_tip_layout, View.GONE);
        remoteViews.setViewVisibility(R.id.animate_height_layout, View.VISIBLE);

        // The item layout is bound before the data, and RemoteViews applies its actions in that
        // order.
        bindListLayout(remoteViews,context);
        bindStockAdapter(remoteViews, addedStocks);
        // The "more" button appears only past 25 stocks. For example, 25 stocks hide it and 26
        // show it with a link.
        bindBottomButton(remoteViews,context,addedStocks.size() > 25);

        // A fixed height is used only when there are more than three stocks and the card is
        // expanded; otherwise the height is WRAP_CONTENT. For example, 5 stocks expanded with 60px
        // items give 180px. Five stocks collapsed, or three stocks expanded, keep WRAP_CONTENT.
        boolean isFolded = addedStocks.size() > 3;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (isFolded && isExpanded) {
            height = computeAddedHeight(context);
        }
        remoteViews.setInt(R.id.animate_height_layout, "setHeight",height);
        return remoteViews;
    }

    /**
     * bind adapter layout
     * @param context context
     */
    private static void bindListLayout(RemoteViews remoteViews,Context context) {
        remoteViews.setIntent(R.id.stock_rv, "setXmlResourceId", createItemLayoutIntent(context));
    }

    /**
     * bind adapter with data list
     * @param addedStocks list data
     */
    private static void bindStockAdapter(RemoteViews remoteViews, List<StockBean> addedStocks) {
        remoteViews.setIntent(R.id.stock_rv, "setRemoteAdapter", createStockDataIntent(addedStocks));
    }

    /**
     * build parameters for item layout (include xml and resource id)
     * @param context context
     * @return parameters in intent
     */
    private static Intent createItemLayoutIntent(Context context) {
        Intent layoutIntent = new Intent();
        layoutIntent.putExtra("extra_item_layout_ids", new int[]{R.layout.stock_card_item});
        layoutIntent.putExtra("extra_xml_ids", new int[]{
                R.id.root_layout, R.id.stock_title, R.id.stock_market, R.id.stock_code, R.id.stock_price, R.id.stock_change
        });
        // The color plan index is read from the stock settings each time the card is built.
        // buildColorPlan can change it later without a full rebuild.
        layoutIntent.putExtra("extra_color_plan_index", ServiceLocator.getDataService().stockSettings.getDefaultColor());
        Resources r = context.getResources();
        // This int array is positional: red, green, the price tag radius in pixels, then gray.
        // Colors and a pixel size share one array, so only their position tells them apart.
        layoutIntent.putExtra("extra_constant_values", new int[]{
                r.getColor(R.color.stock_market_color_red),
                r.getColor(R.color.stock_market_color_green),
                r.getDimensionPixelOffset(R.dimen.stock_price_tv_radius),
                r.getColor(R.color.stock_market_color_gray),
        });
        return layoutIntent;
    }

    /**
     * @param stockBeen stock data list
     * @return intent carrying the stock bundles
     */
    private static Intent createStockDataIntent(List<StockBean> stockBeen) {
        // Each StockBean becomes a Bundle in an ArrayList under "extra_stock_beans". The same
        // intent shape serves both the initial adapter and the "refreshPrice" call.
        Intent dataIntent = new Intent();
        List<Bundle> bundleList = new ArrayList<>();
        for (StockBean stockBean : stockBeen) {
            bundleList.add(stockBean.toBundle());
        }
        dataIntent.putParcelableArrayListExtra("extra_stock_beans", (ArrayList<? extends Parcelable>) bundleList);
        return dataIntent;
    }

    private static void bindBottomButton(RemoteViews remoteViews, Context context, boolean isLimited) {
        remoteViews.setTextViewText(R.id.card_bottom_button, context.getString(R.string.stock_more));
        // When the button is not needed, its layout is hidden and its click is cleared with null,
        // so a card rebuilt with fewer stocks keeps no stale link.
        remoteViews.setViewVisibility(R.id.card_bottom_button_layout, isLimited? View.VISIBLE : View.GONE);
        PendingIntent pi = isLimited ? createMoreStockIntent(context) : null;
        remoteViews.setOnClickPendingIntent(R.id.card_bottom_button_layout, pi);
    }

    public static PopupMenuParams buildPopupMenu(Context context) {
        // The menu index extras 1 and 2 line up with the label order: manager first, then add.
        // Both intents are handled by StockCardProvider.
        Intent stockIntent = new Intent();
        stockIntent.putExtra("EXTRA_MENU_INDEX", 1);
        Intent searchIntent = new Intent();
        searchIntent.putExtra("EXTRA_MENU_INDEX", 2);

        return CardCommon.buildPopupMenuInfo(context, R.id.card_popup_icon,
                R.layout.layout_popup_two_item,
                new int[]{R.id.card_popup_menu_1, R.id.card_popup_menu_2},
                new String[]{context.getString(R.string.stock_manager_title), context.getString(R.string.stock_add)},
                new Intent[]{stockIntent, searchIntent},
                StockCardProvider.class.getName());
    }

    private static PendingIntent createFoldIntent(Context context, boolean isExpanded) {
        Intent collapseIntent = new Intent("StockCard.ACTION_FOLD");
        collapseIntent.setPackage("com.meizu.assistant");
        collapseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The statistic label ends in 0 when the card is expanded and 1 when it is collapsed. It
        // records the state at the moment of the click.
        CardCommon.createPersonalButtonStatics(context, collapseIntent, "click_quick_action", "btn_click_fold__" +(isExpanded?0:1));
        return PendingIntentUtil.getBroadcastSafely(context,
                0,
                collapseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent createSearchIntent(Context context) {
        // Tapping the empty-state tip launches this activity action within the fixed package, with
        // request code 0.
        final Intent addStockIntent = new Intent("com.meizu.assistant.action.ACTION_STOCK_SEARCH_PAGE");
        addStockIntent.setPackage("com.meizu.assistant");
        CardCommon.staticsClickButton(context, addStockIntent, "click_card_stock", "add_stock");
        return PendingIntentUtil.getActivitySafely(context, 0,
                addStockIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent createMoreStockIntent(Context context) {
        // Opens the fixed hap URL through the direct service view intent, with type "stock".
        final String url = "hap://app/com.hexin.fastapp/main?activeMarketIndex=0";
        // type = "stock"
        Intent moreIntent = ActivityJump.createDirectServiceViewIntent(url,"stock");
        CardCommon.staticsClickButton(context, moreIntent, "click_card_stock", "more_stock");
        return PendingIntentUtil.getActivitySafely(context, 0,
                moreIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Holds only the icon swap and the height animation. The icon shows collapse when expanded and
     * expand when collapsed.
     */
    public static RemoteViews buildFoldToggle(Context context, boolean expanded) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.card_stock);
        remoteViews.setImageViewResource(R.id.card_fold_icon,expanded?R.drawable.ic_collapse : R.drawable.ic_expand);
        RemoteViewsHeightUtil.animateHeightToggleWithCardHeight(remoteViews,context,expanded);
        return remoteViews;
    }

    public static RemoteViews buildColorPlan(Context context,int index) {
        final RemoteViews remoteViews = new RemoteViews(
                context.getPackageName(), R.layout.card_stock);
        // Calls "changeColorPlan" on the list with the new index. No other view is touched.
        remoteViews.setInt(R.id.stock_rv, "changeColorPlan", index);
        return remoteViews;
    }

    public static RemoteViews buildPriceRefresh(Context context,List<StockBean> stockBeen) {
        final RemoteViews remoteViews = new RemoteViews(
                context.getPackageName(), R.layout.card_stock);
        // Sends the new price data to "refreshPrice" in the same bundle form the adapter received
        // at build time.
        remoteViews.setIntent(R.id.stock_rv, "refreshPrice", StockCard.createStockDataIntent(stockBeen));
        return remoteViews;
    }

    public static int computeAddedHeight(Context context) {
        // The item height is read through CardCommon's card resources, and the result is three
        // items tall. For example, a 60px item gives 180px.
        final int itemHeight = CardCommon.getCardResources(context).getDimensionPixelOffset(R.dimen.stock_added_height);
        return 3*itemHeight;
    }
}
