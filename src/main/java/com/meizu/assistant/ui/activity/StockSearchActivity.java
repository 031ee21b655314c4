/*
 * Searches stocks from a search box placed in the action bar. An empty query shows the saved
 * search history, read on an IO thread; a non-empty query is sent through RequestManager2 with the
 * stock cookie read in onResume. queryGeneration stamps every asynchronous result, so history or
 * search replies for an older query are discarded. A loading view is shown through loadingHandler
 * only when a search runs longer than 500 ms, and scrolling hides the soft keyboard.
 */
package com.meizu.assistant.ui.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.StockSettings;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.remote.data.StockBean;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;
import com.meizu.assistant.service.module.SearchStockResult;
import com.meizu.assistant.service.module.StockCookie;
import com.meizu.assistant.tools.NetworkUtils;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.ui.adapter.StockSearchAdapter;
import com.meizu.common.widget.EmptyView;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.OverScrollLayout;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

public class StockSearchActivity extends BaseActivity implements TextWatcher {
    private StockSearchAdapter adapter;
    private EditText searchEdit;
    private InputMethodManager inputMethodManager;
    private MzRecyclerView stockList;
    /**
     * Refreshed in each onResume; empty string when no cookie is stored or it is empty.
     */
    private String cookie;
    /**
     * Bumped on every query change; replies started under an older value are ignored.
     */
    private int queryGeneration;
    private View clearIcon;
    private EmptyView emptyView;
    private TextView clearHistory;
    private LinearLayout historyTitleLayout;
    private LinearLayout loadingView;
    private View divider;
    private OverScrollLayout overScrollLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_search);

        View customView = LayoutInflater.from(this).inflate(R.layout.mc_search_layout_container, null);
        // Right padding is zeroed, the other sides are kept.
        customView.setPadding(customView.getPaddingLeft(), customView.getPaddingTop(), 0, customView.getPaddingBottom());
        searchEdit = (EditText) customView.findViewById(R.id.mc_search_edit);
        searchEdit.setHint(R.string.stock_search);
        searchEdit.addTextChangedListener(this);
        searchEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        clearIcon = customView.findViewById(R.id.mc_search_icon_input_clear);
        // INVISIBLE rather than GONE keeps the icon's space, so the field width does not jump as
        // text appears.
        clearIcon.setVisibility(View.INVISIBLE);
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText fires afterTextChanged, which bumps queryGeneration so any in-flight
                // search reply is ignored.
                searchEdit.setText("");
                showHistory();
            }
        });
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(customView);
        }

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        stockList = (MzRecyclerView) findViewById(R.id.stock_list);
        stockList.setLayoutManager(new LinearLayoutManager(this));
        // No item animator; each result set replaces the list wholesale.
        stockList.setItemAnimator(null);
        adapter = new StockSearchAdapter(this);
        stockList.setAdapter(adapter);
        stockList.setVisibility(View.VISIBLE);
        stockList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Hides the keyboard as soon as a drag or fling begins.
                if (newState != RecyclerView.SCROLL_STATE_IDLE && inputMethodManager.isActive(searchEdit)) {
                    inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
            }
        });

        overScrollLayout = (OverScrollLayout) findViewById(R.id.overScrollLayout);
        // View.OnScrollChangeListener exists only from API 23, so older systems skip this
        // listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            overScrollLayout.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (inputMethodManager.isActive(searchEdit)) {
                        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    }
                }
            });
        }

        emptyView = (EmptyView) findViewById(R.id.emptyView);
        emptyView.setVisibility(View.GONE);
        clearHistory = (TextView) findViewById(R.id.clear_history);
        clearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored history and empties the list on screen.
                ServiceLocator.getDataService().stockSettings.clearHistorySearchStocks();
                adapter.setStocks(new ArrayList<StockBean>());
                emptyView.setVisibility(View.GONE);
            }
        });
        historyTitleLayout = (LinearLayout) findViewById(R.id.history_title_layout);
        loadingView = (LinearLayout) findViewById(R.id.loadingView);
        divider = findViewById(R.id.div);
        loadHistory();
    }

    private void loadHistory() {
        // Captured before the IO work. Example: generation 0 is captured, the user types "6"
        // before the read finishes, queryGeneration becomes 1, and this history result is dropped.
        final int generation = queryGeneration;
        RxJavaUtil.postRunOnIoObserveOnMain(new Func1<Integer, List<StockBean>>() {
            @Override
            public List<StockBean> call(Integer integer) {
                StockSettings iStockSettings = ServiceLocator.getDataService().stockSettings;
                ServiceLocator.getDataService().stockSettings.getSelectedStocks();
                List<StockBean> stocks = iStockSettings.getHistorySearchStocks();
                if (stocks != null) {
                    for (StockBean bean : stocks) {
                        // Each history entry is flagged as selected if it is in the saved stocks,
                        // and market info is applied before display.
                        bean.isSelected = iStockSettings.isSelectedStock(bean);
                        StockSettings.applyMarketInfo(bean);
                    }
                }
                return stocks;
            }
        }, new Action1<List<StockBean>>() {
            @Override
            public void call(List<StockBean> stocks) {
                if (generation != queryGeneration) {
                    return;
                }
                stockList.setVisibility(View.VISIBLE);
                adapter.setStocks(stocks);
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Opening the keyboard once the window is attached lets the search field take input right
        // away.
        showKeyboard(searchEdit, this, searchEdit);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UsageStatics.getInstance().onPageStart("page_manager_stock");
    }

    @Override
    protected void onResume() {
        super.onResume();
        StockCookie stockCookie = ServiceLocator.getDataService().stockSettings.getCookie();
        // Falls back to "" so searchStocks always passes a non-null cookie.
        cookie = (stockCookie == null || TextUtils.isEmpty(stockCookie.cookie)) ? "" : stockCookie.cookie;
    }

    @Override
    protected void onStop() {
        super.onStop();
        UsageStatics.getInstance().onPageStop("page_manager_stock");
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) {
            // Lets the adapter hide its loading state before the screen goes away.
            adapter.hideLoading();
        }
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    private void showKeyboard(final EditText edit, final Context context, final View view) {
        // Focus is requested first because the soft keyboard is shown for the focused field.
        edit.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Bumped before anything else so any reply started under the previous text is stale from
        // this point.
        queryGeneration++;
        updateClearIcon();
        // Trimmed, so whitespace-only text shows history, while the clear icon uses the untrimmed
        // text and stays visible.
        String keyWord = s.toString().trim();
        if (TextUtils.isEmpty(keyWord)) {
            showHistory();
        } else {
            searchStocks(keyWord);
        }
    }

    private void updateClearIcon() {
        clearIcon.setVisibility(TextUtils.isEmpty(searchEdit.getText()) ? View.INVISIBLE : View.VISIBLE);
    }

    private void showHistory() {
        // Cancels any pending delayed show so the loading view does not appear over the history.
        showLoading(false);
        updateClearIcon();
        emptyView.setVisibility(View.GONE);
        historyTitleLayout.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        loadHistory();
    }

    private void searchStocks(final String keyWord) {
        // Offline: no request is sent; the empty view shows the network message and tapping it
        // opens system settings.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showLoading(false);
            stockList.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            historyTitleLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setTitle(getResources().getString(R.string.mz_wif_setting_dialog_message));
            emptyView.setImageResource(R.drawable.mz_ic_empty_view_no_network);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityJump.startSystemSettings(getApplicationContext());
                }
            });
            return;
        }
        showLoading(true);
        // Captured just before sending; both callbacks compare it with the current value and
        // ignore replies from older queries.
        final int generation = queryGeneration;
        RequestManager2.getInstance(getApplicationContext()).searchStock(keyWord, cookie,
                new ResponseCallback<SearchStockResult>() {
                    @Override
                    public void onSuccess(int code, SearchStockResult bean) {
                        if (generation != queryGeneration) {
                            return;
                        }
                        // Only a reply with errorCode 0 and a non-empty data list is shown; null,
                        // an error code or empty data all lead to the empty view.
                        if (bean != null && bean.errorCode == 0 && bean.data != null && bean.data.size() > 0) {
                            showSearchResult(bean);
                        } else {
                            showEmptyResult();
                        }
                    }

                    @Override
                    public void onError(int code, Exception ex) {
                        if (generation != queryGeneration) {
                            return;
                        }
                        showEmptyResult();
                    }
                });
    }

    // The loading view only appears if the search takes longer than 500 ms
    private void showLoading(boolean show) {
        // Any pending message is removed first so an earlier delayed show cannot fire later.
        // Example: a search at 0 ms queues a show for 500 ms; a reply at 300 ms removes it and
        // posts a hide, so the view never appears; a reply at 700 ms hides a view shown at 500 ms.
        // Hiding is posted rather than done directly, so it still runs in message order.
        if (loadingHandler.hasMessages(1)) {
            loadingHandler.removeMessages(1);
        }
        if (show) {
            Message message = loadingHandler.obtainMessage(1, Boolean.valueOf(true));
            loadingHandler.sendMessageDelayed(message, 500);
        } else {
            loadingHandler.obtainMessage(1, Boolean.valueOf(false)).sendToTarget();
        }
    }

    private void showSearchResult(SearchStockResult result) {
        showLoading(false);
        stockList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        historyTitleLayout.setVisibility(View.GONE);
        StockSettings iStockSettings = ServiceLocator.getDataService().stockSettings;
        List<StockBean> stocks = new ArrayList<>();
        for (StockBean bean : result.data) {
            // Null entries and names ending with that suffix are left out of the results.
            if (bean == null || bean.stockName.endsWith("(旧名)")) {
                continue;
            }
            // Same marking as in loadHistory, so results and history show selection state alike.
            bean.isSelected = iStockSettings.isSelectedStock(bean);
            StockSettings.applyMarketInfo(bean);
            stocks.add(bean);
        }
        adapter.setStocks(stocks);
    }

    private void showEmptyResult() {
        showLoading(false);
        stockList.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        historyTitleLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setTitle(getResources().getString(R.string.stock_search_empty));
        emptyView.setImageResource(R.drawable.ic_empty_view_search_empty);
        // Removes the settings click that the offline branch may have attached.
        emptyView.setOnClickListener(null);
    }

    /**
     * Runs on the main looper; message 1 carries a Boolean telling whether loadingView is shown or
     * hidden.
     */
    private final Handler loadingHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (1 == msg.what) {
                boolean show = (Boolean) msg.obj;
                loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    };
}
