/*
 * Backs the stock search results list: each row shows a found stock and an add or delete icon that
 * reflects the bean's isSelected flag. Tapping the row opens the stock's web page and records the
 * stock in the search history. Tapping the icon toggles whether the stock is among the chosen
 * stocks, through modifySelfStock when a cookie exists and locally otherwise. The local update
 * flips the flag and icon at once, then writes to stockSettings on a background single thread. A
 * main-looper handler shows the loading dialog only after 500 ms, and the owner can cancel it
 * through hideLoading.
 */
package com.meizu.assistant.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.StockSettings;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.remote.data.StockBean;
import com.meizu.assistant.remote.view.RemoteLabelTextView;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;
import com.meizu.assistant.service.module.StockCookie;
import com.meizu.assistant.service.module.StockResponse;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.ui.activity.ActivityJump;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class StockSearchAdapter extends RecyclerView.Adapter<StockSearchAdapter.SearchResultViewHolder> {
    private static final String TAG = "StockSearchAdapter";
    private static final int SHOW_LOADING = 1;

    private final Context context;
    private final LayoutInflater inflater;
    private List<StockBean> stocks = new ArrayList<>();
    private com.meizu.common.app.ProgressDialog loadingDialog;
    /**
     * Messages carry a Boolean in obj and run on the main looper, so dialog changes always happen
     * on the UI thread.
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
                            dismissLoading();
                        }
                    }
                }
            };

    public StockSearchAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

    }

    @Override
    public SearchResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return new SearchResultViewHolder(inflater.inflate(R.layout.stock_item_search_result, viewGroup, false));   // 股票项目
    }

    @Override
    public void onBindViewHolder(SearchResultViewHolder viewHolder, int position) {
        viewHolder.bind(getStock(position));
    }


    private StockBean getStock(int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        return stocks.get(position);
    }

    @Override
    public int getItemCount() {
        return stocks != null ? stocks.size() : 0;
    }

    /**
     * The list is copied, so later changes to the caller's list do not affect the adapter; a null
     * argument makes addAll throw.
     */
    public void setStocks(List<StockBean> newStocks) {

        this.stocks.clear();
        this.stocks.addAll(newStocks);
        notifyDataSetChanged();
    }

    /**
     * Drops any pending delayed show and dismisses at once, for an owner that must stop the
     * spinner outside a request callback.
     */
    public void hideLoading() {
        handler.removeMessages(SHOW_LOADING);
        dismissLoading();
    }

    private void showLoading() {
        loadingDialog = new com.meizu.common.app.ProgressDialog(context);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(R.string.loading_text);
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Cancels the pending message first, so a request that completes within 500 ms never shows the
     * dialog.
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

    class SearchResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ConstraintLayout contentLayout;
        private final LinearLayout iconLayout;
        private final ImageView deleteIcon;
        private final TextView titleView;
        private final TextView codeView;
        private final RemoteLabelTextView marketView;

        SearchResultViewHolder(View itemView) {
            super(itemView);

            contentLayout = (ConstraintLayout) itemView.findViewById(R.id.content_layout);
            iconLayout = (LinearLayout) itemView.findViewById(R.id.icon_layout);
            deleteIcon = (ImageView) itemView.findViewById(R.id.delete_icon);
            titleView = (TextView) itemView.findViewById(R.id.stock_title);
            codeView = (TextView) itemView.findViewById(R.id.stock_code);
            marketView = (RemoteLabelTextView) itemView.findViewById(R.id.stock_market);

            contentLayout.setOnClickListener(this); // 打开网页
            iconLayout.setOnClickListener(this); // 添加或删除自选
        }

        /**
         * The icon comes from the bean's own flag, so a toggle stays visible after the row is
         * rebound.
         */
        void bind(StockBean bean) {
            if (bean == null) {
                return;
            }
            titleView.setText(bean.stockName);

            String code = StockSettings.getDisplayStockCode(bean);
            codeView.setText(code);

            String market = bean.shownMarketAbbr;
            if (TextUtils.isEmpty(market)) {
                marketView.setVisibility(View.GONE);
            } else {
                marketView.setVisibility(View.VISIBLE);
                marketView.setText(market);
                marketView.setBackgroundColor(bean.marketColor);
            }
            Log.d(TAG, "bean:" + bean);
            setSelectedIcon(isSelected(bean));
        }

        @Override
        public void onClick(View v) {
            if (v == iconLayout) {
                // 添加或移除自选
                toggleSelection();
            } else if (v == contentLayout) {
                // 打开网页
                final StockBean bean = getStock(getAdapterPosition());
                if (bean == null) {
                    return;
                }
                ActivityJump.openStockWeb(v.getContext(), StockSettings.getStockKey(bean));
                // The stock is added to the search history only after the web page has been
                // opened, and only for row taps, not icon taps.
                ServiceLocator.getDataService().stockSettings.addHistorySearchStock(bean);
            }
        }

        void setSelectedIcon(boolean result) {
            if (result) {
                deleteIcon.setImageResource(R.drawable.stock_delete);
                // remove selected icon
            } else {
                deleteIcon.setImageResource(R.drawable.stock_add);
                // add selected icon
            }
        }

        /**
         * The target state is the opposite of the current flag, so an unselected stock sends "add"
         * and a selected one sends "delete".
         */
        private void toggleSelection() {
            final StockBean stock = getStock(getAdapterPosition());
            if (stock == null) {
                return;
            }
            final boolean selected = !isSelected(stock);
            String action = (selected ? "add" : "delete");
            //远程接口调用
            StockCookie cookieBean = ServiceLocator.getDataService().stockSettings.getCookie();
            // Without a cookie there is no remote list to change, so only the local state and the
            // stored settings are updated.
            if (cookieBean == null || TextUtils.isEmpty(cookieBean.cookie)) {
                updateSelection(stock, selected);
                return;
            }
            Log.d(TAG, "requestModifySelfStock");
            setLoading(true);
            RequestManager2.getInstance(context).modifySelfStock(cookieBean.cookie, action, stock.stockCode, stock.marketId,
                    new ResponseCallback<StockResponse>() {
                        @Override
                        public void onSuccess(int statusCode, StockResponse response) {
                            // Only an errorcode of 0 counts as success; any other response leaves
                            // the flag and icon unchanged, but the loading state is still cleared.
                            if (response != null && response.errorcode == 0) {
                                Log.d(TAG, "onSuccess");
                                // 请求成功
                                updateSelection(stock, selected);
                            }
                            setLoading(false);
                        }

                        @Override
                        public void onError(int statusCode, Exception error) {
                            Log.w(TAG, "onFailed");
                            setLoading(false);
                        }
                    });
        }

        /**
         * The flag and icon change at once on the calling thread, while the write to stockSettings
         * is posted to a background single thread.
         */
        private void updateSelection(final StockBean stock, final boolean selected) {
            stock.isSelected = selected;
            setSelectedIcon(selected);
            RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    if (selected) {
                        ServiceLocator.getDataService().stockSettings.addSelectedStock(stock);
                    } else {
                        ServiceLocator.getDataService().stockSettings.removeSelectedStock(stock);
                    }
                }
            });
        }

        /**
         * Selection is read from the bean's own flag, not from stockSettings.
         */
        private boolean isSelected(StockBean bean) {
            return bean.isSelected;
        }
    }
}
