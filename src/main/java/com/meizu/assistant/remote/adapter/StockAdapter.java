/*
 * Feeds a RecyclerView of stock quotes built from Bundles in an Intent; layout ids, view ids and
 * colors also come from Intent extras, which readConfig must load before any holder is created.
 * setStocks and updateStocks both replace the whole list and refresh every row, and at most 25
 * rows show. Each StockViewHolder binds name, market tag, code, price and a change badge. Tapping
 * the badge flips the shared sortAscending flag, which switches every badge between percent and
 * absolute change, while tapping the row container sends that stock's Bundle to
 * NativeBridgeConnection.
 */
package com.meizu.assistant.remote.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.assistant.remote.NativeBridgeConnection;
import com.meizu.assistant.remote.data.StockBean;
import com.meizu.assistant.remote.view.RemoteLabelTextView;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class StockAdapter extends RecyclerView.Adapter {
    /**
     * Caps getItemCount, so stocks past the 25th stay in the list but are never bound.
     */
    private static final int MAX_ITEM_COUNT = 25;
    /**
     * View ids by index: 0 container, 1 name, 2 market tag, 3 code, 4 price, 5 change badge.
     */
    private int[] xmlIds;
    /**
     * Indexes 0 and 1 are the two price-direction colors, 2 is the badge corner radius, 3 is the
     * color used when there is no price.
     */
    private int[] constantValues;
    private int[] itemLayoutIds;
    private final LayoutInflater inflater;
    private final List<StockBean> stocks = new ArrayList<>();
    /**
     * Only chooses what the badge shows: true for percent change (profitPer), false for absolute
     * priceChange; the list order never changes.
     */
    private boolean sortAscending = true;
    /**
     * At 0, rising prices use constantValues[0] and falling ones constantValues[1]; any other
     * value swaps the two.
     */
    private int colorPlanIndex = 0;

    public boolean hasItemLayoutIds() {
        return itemLayoutIds != null && itemLayoutIds.length > 0;
    }

    public void readConfig(Intent intent) {
        itemLayoutIds = intent.getIntArrayExtra("extra_item_layout_ids");
        xmlIds = intent.getIntArrayExtra("extra_xml_ids");
        colorPlanIndex = intent.getIntExtra("extra_color_plan_index", 0);
        constantValues = intent.getIntArrayExtra("extra_constant_values");
    }

    public StockAdapter(Context context) {
        // getItemId hashes code plus market id, so a row keeps its id across full refreshes.
        setHasStableIds(true);
        inflater = LayoutInflater.from(context);
    }
    public void setStocks(Intent intent) {
        this.stocks.clear();
        this.stocks.addAll(parseStocks(intent));
        notifyDataSetChanged();
    }

    /**
     * Does the same as setStocks: the list is cleared and rebuilt, not merged.
     */
    public void updateStocks(Intent intent) {
        this.stocks.clear();
        this.stocks.addAll(parseStocks(intent));
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row because each price and badge color depends on this index.
     */
    public void setColorPlanIndex(int colorPlanIndex) {
        this.colorPlanIndex = colorPlanIndex;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder(((StockViewHolder) holder), position);
    }

    @Override
    public long getItemId(int position) {
        StockBean bean = getStock(position);
        // Concatenates code and market id before hashing, so code 600000 with market 1 hashes the
        // string "6000001"; positions out of range get -1.
        return bean != null ? (long) (bean.stockCode + bean.marketId).hashCode(): -1L;
    }

    @Override
    public int getItemCount() {
        // With 30 stocks this yields 25 rows, and with 10 stocks it yields 10.
        return Math.min(MAX_ITEM_COUNT, stocks != null ? stocks.size() : 0);
    }

    public StockViewHolder createHolder(ViewGroup parent, int viewType) {
        return new StockViewHolder(inflater.inflate(itemLayoutIds[0], parent, false));
    }

    public void bindHolder(StockViewHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * Flips the badge mode for the whole adapter and rebinds all rows, so one tap changes every
     * row's badge.
     */
    private void toggleSortOrder() {
        this.sortAscending = !this.sortAscending;
        notifyDataSetChanged();
    }

    private StockBean getStock(int position) {
        if (position >= 0 && position < getItemCount()) {
            return stocks.get(position);
        } else {
            return null;
        }
    }

    private List<StockBean> parseStocks(Intent intent) {
        // Bundle order is kept, and only the first 25 beans are ever displayed.
        final List<Bundle> stockBeans =  intent.getParcelableArrayListExtra("extra_stock_beans");
        final List<StockBean> beans = new ArrayList<>();
        for (final Bundle stockBean : stockBeans) {
            final StockBean bean = new StockBean();
            bean.fromBundle(stockBean);
            beans.add(bean);
        }
        return beans;
    }

    class StockViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView priceView, codeView, nameView;
        final RemoteLabelTextView changeView, marketTagView;
        final LinearLayout container;

        StockViewHolder(final View view) {
            super(view);
            container = (LinearLayout) view.findViewById(xmlIds[0]);
            nameView = (TextView) view.findViewById(xmlIds[1]);
            marketTagView = (RemoteLabelTextView) view.findViewById(xmlIds[2]);
            codeView = (TextView) view.findViewById(xmlIds[3]);
            priceView = (TextView) view.findViewById(xmlIds[4]);
            changeView = (RemoteLabelTextView) view.findViewById(xmlIds[5]);

            // Set once per holder because the radius does not vary by row.
            changeView.setCornorRadius(constantValues[2]);

            // Both listeners route to onClick, which tells them apart by view identity.
            changeView.setOnClickListener(this);
            container.setOnClickListener(this);
        }

        void bind(final int position) {
            final StockBean bean = getStock(position);
            if (bean == null) {
                return;
            }
            //股票名称
            nameView.setText(bean.stockName);

            //股票市场Tag
            if (TextUtils.isEmpty(bean.shownMarketAbbr) || bean.marketColor == 0) {
                // A marketColor of 0 counts as no color and hides the tag just like an empty
                // abbreviation.
                marketTagView.setVisibility(View.GONE);
            } else {
                marketTagView.setText(bean.shownMarketAbbr);
                marketTagView.setBackgroundColor(bean.marketColor);
                marketTagView.setVisibility(View.VISIBLE);
            }

            //股票代码
            String subStockCode;
            final String stockCode = bean.stockCode;
            // Strips a leading HK only when the shown abbreviation is also HK, so HK00700 shows
            // 00700; other codes show as given.
            if (TextUtils.equals(bean.shownMarketAbbr, "HK") && stockCode.startsWith("HK")) {
                subStockCode = stockCode.substring("HK".length());
            } else {
                subStockCode = stockCode;
            }
            codeView.setText(subStockCode);

            // A zero or negative price counts as no quote: both texts show dashes, and the badge
            // shows white text on the constantValues[3] color.
            if (bean.nowPrice <= 0) {
                int textColor = constantValues[3];
                priceView.setText("--");
                priceView.setTextColor(textColor);

                changeView.setText("--");
                changeView.setTextColor(Color.WHITE);
                changeView.setBackgroundColor(textColor);
            } else {
                int backgroundColor;
                if (colorPlanIndex == 0) {
                    // A priceChange of exactly 0 counts as rising.
                    if (bean.priceChange >= 0) {
                        backgroundColor = constantValues[0];
                    } else {
                        backgroundColor = constantValues[1];
                    }
                } else {
                    if (bean.priceChange >= 0) {
                        backgroundColor = constantValues[1];
                    } else {
                        backgroundColor = constantValues[0];
                    }
                }
                // String.format uses the default locale, so 12.3 shows 12.30 with the device's
                // decimal separator.
                priceView.setText(String.format("%.2f", bean.nowPrice));
                priceView.setTextColor(backgroundColor);

                String changeText;
                if (sortAscending) {
                    changeText = String.format("%.2f", bean.profitPer) + "%";
                } else {
                    changeText = String.format("%.2f", bean.priceChange);
                }
                // The plus sign follows profitPer even when the badge shows priceChange; negative
                // values already carry their minus from formatting.
                if (bean.profitPer > 0 && !TextUtils.isEmpty(changeText) &&
                        !changeText.startsWith("+")) {
                    changeText = "+" + changeText;
                }
                changeView.setText(changeText);
                changeView.setBackgroundColor(backgroundColor);
            }
        }

        @Override
        public void onClick(final View view) {
            if (view == container) {
                // getAdapterPosition gives the position at tap time; NO_POSITION (-1) makes
                // getStock return null, so the tap is ignored.
                final StockBean bean = getStock(getAdapterPosition());
                if (bean == null) {
                    return;
                }
                NativeBridgeConnection.onStockItemClick(bean.toBundle());
            } else if (view == changeView) {
                toggleSortOrder();
            }
        }
    }

}
