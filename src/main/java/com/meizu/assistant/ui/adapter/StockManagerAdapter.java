/*
 * Backs the stock management list: it copies the user's chosen stocks into its own list and shows
 * either a single empty-state row or one row per stock, between a header and a color-choice footer
 * that it attaches to the recycler view. Rows can be deleted or dragged into a new order, and
 * every change is written back through stockSettings. Deletion calls modifySelfStock when an
 * account exists and deletes locally otherwise; both paths end in removeItem. A main-looper
 * handler shows a blocking progress dialog only if a request is still pending after 500 ms.
 * setStocks must run before setColorMode, because it creates the footer holder.
 */
package com.meizu.assistant.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.StockSettings;
import com.meizu.assistant.remote.data.StockBean;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;
import com.meizu.assistant.service.module.StockCookie;
import com.meizu.assistant.service.module.StockResponse;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.ui.listener.CardActionListener;
import com.meizu.assistant.ui.listener.ItemMoveListener;

import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StockManagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
    ItemMoveListener {
    private static final String TAG = "StockManagerAdapter";
    /**
     * TYPE_EMPTY is also used as the item count in the empty state: getItemCount returns it, so
     * its value of 1 gives exactly one placeholder row.
     */
    private static final int TYPE_EMPTY = 1;
    private static final int TYPE_STOCK = TYPE_EMPTY + 1;
    private static final int SHOW_LOADING = 1;
    private final CardActionListener listener;
    private Context context;
    private MzRecyclerView recyclerView;
    private LayoutInflater inflater;
    private List<StockBean> stocks = new ArrayList<>();
    /**
     * While this is true, getItemCount returns 1 and getItemViewType returns TYPE_EMPTY whatever
     * the list holds; it is set by setStocks and by removeItem when the last stock goes.
     */
    private boolean isEmpty;
    private EmptyViewHolder headerHolder;
    private ColorPlanViewHolder colorPlanHolder;
    private int colorMode;
    private com.meizu.common.app.ProgressDialog loadingDialog;
    /**
     * Messages carry a Boolean in obj and are handled on the main looper, so the dialog is shown
     * and dismissed on the UI thread whichever thread posts the message.
     */
    private final Handler handler =
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message message) {
                if (SHOW_LOADING == message.what) {
                    boolean isLoading = (Boolean) message.obj;
                    if (isLoading) {
                        showLoading();
                    } else {
                        hideLoading();
                    }
                }
            }
        };

    public StockManagerAdapter(Context context, MzRecyclerView recyclerView,
                               CardActionListener listener) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Null or an empty list switches to the empty state. The header and footer are created and
     * registered only on the first call; later calls replace only the contents. This method does
     * not notify the adapter itself.
     */
    public void setStocks(List<StockBean> stocks, int colorMode) {
        isEmpty = (stocks == null || stocks.size() == 0);

        this.stocks.clear();
        if (stocks != null) {
            this.stocks.addAll(stocks);
        }
        this.colorMode = colorMode;
        if (headerHolder == null) {
            headerHolder = createHeaderHolder();
            recyclerView.addHeaderView(headerHolder, false);
        }
        if (colorPlanHolder == null) {
            colorPlanHolder = createColorPlanHolder();
            recyclerView.addFooterView(colorPlanHolder, false);
        }
    }

    /**
     * Needs a prior setStocks call, because colorPlanHolder is only created there; setup re-reads
     * colorMode to update the footer text.
     */
    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
        colorPlanHolder.setup();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder;
        if (TYPE_EMPTY == viewType) {
            View itemView = inflater.inflate(R.layout.stock_manager_no_data_item, parent, false);
            holder = new EmptyViewHolder(itemView);
        } else {
            // 股票项目
            View itemView = inflater.inflate(R.layout.stock_item, parent, false);
            holder = new StockViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only stock rows need binding; the empty-state row is a static layout.
        if (holder instanceof StockViewHolder) {
            Reporter.report(TAG, "position:" + position);
            StockViewHolder stockViewHolder = (StockViewHolder) holder;
            final StockBean stock = getStock(position);
            Reporter.report(TAG, "stock:" + stock);
            stockViewHolder.bind(stock);
        }
    }

    /**
     * Position here is a list index with no header offset; anything outside 0..getItemCount()-1
     * gives null.
     */
    private StockBean getStock(int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        return stocks.get(position);
    }

    private void removeStock(final int position) {
        final StockBean bean = getStock(position);
        if (bean == null) {
            return;
        }
        // With an account the deletion must be confirmed remotely first; without one the stock is
        // removed locally at once.
        boolean isAccountExists = ServiceLocator.getDataService().stockSettings.isAccountExists();
        if (isAccountExists) {
            StockCookie cookieBean = ServiceLocator.getDataService().stockSettings.getCookie();
            // Without a usable cookie the request cannot be made, so nothing is removed and no
            // dialog is scheduled.
            if (cookieBean == null || TextUtils.isEmpty(cookieBean.cookie)) {
                return;
            }
            setLoading(true);
            RequestManager2.getInstance(context).modifySelfStock(cookieBean.cookie, "delete", bean.stockCode, bean.marketId,
                new ResponseCallback<StockResponse>() {
                    @Override
                    public void onSuccess(int statusCode, StockResponse response) {
                        Reporter.report(TAG,"onSuccess removeItem stock:" + bean.stockName);
                        // This looks the bean up again instead of reusing position, because the
                        // list may have been reordered or shortened while the request was pending;
                        // if the bean is gone, indexOf gives -1 and removeItem ignores it.
                        removeItem(stocks.indexOf(bean));
                        setLoading(false);
                    }

                    @Override
                    public void onError(int statusCode, Exception error) {
                        // On failure the stock stays in the list; only the loading state is
                        // cleared.
                        Reporter.report(TAG, "onFailed stock:" + bean.stockName);
                        setLoading(false);
                    }
                });
        } else {
            removeItem(position);
        }
    }

    private void showLoading() {
        loadingDialog = new com.meizu.common.app.ProgressDialog(context);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(R.string.loading_text);
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Any pending message is dropped first, so a request that finishes quickly never shows the
     * dialog: if it finishes at 200 ms, the delayed show is removed and only the hide runs.
     */
    private void setLoading(boolean isLoading) {
        if (handler.hasMessages(SHOW_LOADING)) {
            handler.removeMessages(SHOW_LOADING);
        }
        if (isLoading) {
            Message message = handler.obtainMessage(SHOW_LOADING, true);
            handler.sendMessageDelayed(message, 500);
        } else {
            handler.obtainMessage(SHOW_LOADING, false).sendToTarget();
        }
    }

    /**
     * The list index is shifted by the header count for notifyItemRemoved, because recycler
     * positions include headers; with one header, list index 2 is row 3. After the last stock
     * goes, the count changes from 0 to the single placeholder row, so the whole list is
     * refreshed.
     */
    private void removeItem(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        stocks.remove(position);
        notifyItemRemoved(position + recyclerView.getHeaderViewsCount());
        saveStocks();

        if (stocks != null && stocks.size() == 0) {
            isEmpty = true;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        if (isEmpty) {
            return TYPE_EMPTY;
        }
        return stocks != null ? stocks.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmpty) {
            return TYPE_EMPTY;
        }
        return TYPE_STOCK;
    }

    /**
     * Drag positions arrive as recycler positions that include headers. They are turned into list
     * indexes for the swap and shifted back for the notification; with one header, a move from 3
     * to 2 swaps stocks[2] and stocks[1].
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (stocks != null) {

            fromPosition = fromPosition - recyclerView.getHeaderViewsCount();
            toPosition = toPosition - recyclerView.getHeaderViewsCount();
            AssistantLog.debug(TAG, "onItemMove:" + fromPosition + "," + toPosition);

            Collections.swap(stocks, fromPosition, toPosition);
            notifyItemMoved(fromPosition + recyclerView.getHeaderViewsCount(), toPosition + recyclerView.getHeaderViewsCount());
        }
    }

    /**
     * Runs when a drag ends, so the new order is saved once per drag rather than on every swap.
     */
    @Override
    public void onItemClear(RecyclerView.ViewHolder viewHolder) {
        saveStocks();
        if (listener != null) {
            /**更新内容**/
            listener.onRefresh();
        }

    }

    /**
     * Writes the whole current list in its present order, which is how both deletions and reorders
     * persist.
     */
    private void saveStocks() {
        if (stocks == null) {
            return;
        }
        ServiceLocator.getDataService().stockSettings.setSelectedStocks(stocks);
    }

    /**
     * 头部界面
     *
     * @return 返回一个空界面
     */
    private EmptyViewHolder createHeaderHolder() {
        // The view is inflated without a parent because it is attached through addHeaderView
        // rather than bound as an adapter row.
        View headView = View.inflate(context, R.layout.stock_manager_head_item, null);
        return new EmptyViewHolder(headView);
    }

    /**
     * 颜色选择界面
     *
     * @return Footer view
     */
    private ColorPlanViewHolder createColorPlanHolder() {
        View footView = View.inflate(context, R.layout.stock_manager_color_plan_item, null);
        ColorPlanViewHolder holder = new ColorPlanViewHolder(footView);
        holder.setup();
        return holder;
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Non-static so that it can read the adapter's colorMode and listener.
     */
    public class ColorPlanViewHolder extends RecyclerView.ViewHolder {

        private TextView descView;
        private ViewGroup colorSelectLayout;

        public ColorPlanViewHolder(View itemView) {
            super(itemView);

            this.descView = (TextView) itemView.findViewById(R.id.color_desc);
            this.colorSelectLayout = (ViewGroup) itemView.findViewById(R.id.layout_color_select);
        }

        /**
         * Called when the holder is created and again from setColorMode; each call refreshes the
         * text and sets the click listener again.
         */
        public void setup() {
            updateDesc();

            colorSelectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    /**显示颜色选择**/
                    if (listener != null)
                        listener.onDismiss(); //调用选择颜色
                }
            });
        }

        private void updateDesc() {
            // A colorMode of 0 shows the red description; any other value shows the green one.
            descView.setText(colorMode == 0 ? R.string.stock_color_red : R.string.stock_color_green);
        }

    }

    public class StockViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        View.OnLongClickListener {
        private ConstraintLayout contentLayout;
        private LinearLayout sortIconLayout;
        private LinearLayout deleteIconLayout;
        private TextView titleView;
        private TextView codeView;
        private TextView marketView;

        public StockViewHolder(View itemView) {
            super(itemView);

            contentLayout = (ConstraintLayout) itemView.findViewById(R.id.content_layout);
            sortIconLayout = (LinearLayout) itemView.findViewById(R.id.sort_icon_layout);
            deleteIconLayout = (LinearLayout) itemView.findViewById(R.id.delete_icon_layout);
            titleView = (TextView) itemView.findViewById(R.id.stock_title);
            codeView = (TextView) itemView.findViewById(R.id.stock_code);
            marketView = (TextView) itemView.findViewById(R.id.stock_market);

            // A long press on the sort handle starts the drag through the listener, which leads to
            // onItemMove and onItemClear.
            sortIconLayout.setOnLongClickListener(this); // 拖动排序
            contentLayout.setOnClickListener(this);
            deleteIconLayout.setOnClickListener(this); // 删除
        }

        void bind(StockBean bean) {
            if (bean == null) {
                return;
            }
            titleView.setText(bean.stockName);

            String code = StockSettings.getDisplayStockCode(bean);
            codeView.setText(code);

            String market = bean.shownMarketAbbr;
            // Holders are recycled, so visibility is set in both branches; otherwise a label from
            // an earlier stock could show on a row that has no market abbreviation.
            if (TextUtils.isEmpty(market)) {
                marketView.setVisibility(View.GONE);
            } else {
                marketView.setVisibility(View.VISIBLE);
                marketView.setText(market);
                marketView.setBackgroundColor(bean.marketColor);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getStockPosition();
            if (v == deleteIconLayout) {
                // 删除
                removeStock(position);
            } else if (v == contentLayout) {
                if (listener != null) {
                    final StockBean bean = getStock(position);
                    if (bean == null) {
                        return;
                    }
                    // A tap on the row body passes the stock's key to the listener.
                    listener.onError(StockSettings.getStockKey(bean));
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (v == sortIconLayout) {
                if (listener != null) {
                    listener.onItemBound(this, getStockPosition());
                }
                // Returning true consumes the long press, so no click follows it on the handle.
                return true;
            }
            return false;
        }

        /**
         * Removes the header offset; a NO_POSITION of -1 becomes negative, which getStock and
         * removeItem reject.
         */
        public int getStockPosition() {
            return getAdapterPosition() - recyclerView.getHeaderViewsCount();
        }
    }
}
