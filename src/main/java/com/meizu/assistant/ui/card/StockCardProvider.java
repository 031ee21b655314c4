/*
 * Keeps a stock card in line with the user's selected stocks and their prices. onCreate posts
 * setup to a single worker: watching the stock directory, registering receivers, fetching the
 * market mapping, refreshing the selection and loading prices; onDestroy posts the teardown. With
 * an account and cookie, the selection comes from the server through fetchSelfStock and
 * syncSelectedStocks, which merge it with the local list and push local-only stocks back; without
 * an account the local selection is cleared and the card rebuilt. While the card is shown and
 * entered, a 3-second tick reloads prices once the configured interval has passed, and price,
 * color and fold results patch the card through partial updates keyed by mViewId.
 */
package com.meizu.assistant.ui.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.FileObserver;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.meizu.assistant.StockSettings;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.api.settings.CardFoldSetting;
import com.meizu.assistant.remote.data.StockBean;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;
import com.meizu.assistant.service.module.CardServerConfigKey;
import com.meizu.assistant.service.module.StockCookie;
import com.meizu.assistant.service.module.StockMapping;
import com.meizu.assistant.service.module.StockPrice;
import com.meizu.assistant.service.module.StockResponse;
import com.meizu.assistant.service.module.StockSelfBean;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.cardmanager.CardProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class StockCardProvider extends CardProvider {

    /**
     * Only creation and deletion of files in the watched directory reach
     * StockFileObserver.onEvent.
     */
    private static final int FILE_EVENT_MASK = FileObserver.CREATE | FileObserver.DELETE;
    /**
     * True until the first sync that finds a non-empty local list; it decides whether server-only
     * stocks go to the end or the front.
     */
    private boolean mFirstSelection = true;
    /**
     * Set when a price request is sent; autoRefreshIfNeeded compares it with the server-configured
     * interval.
     */
    private long mLastRefreshTime;
    /**
     * Throttles selection requests: onStart needs more than 5 seconds since the last one, file
     * events more than 2.
     */
    private long mLastStockRequestTime;
    private long mLastFoldTime;
    private Subscription mAutoRefreshSubscription;
    /**
     * Card id from addCard; zero or less means the card has not been added, so partial updates are
     * dropped.
     */
    private int mViewId;
    private BroadcastReceiver mActionReceiver;
    /**
     * True after onStart and false after onRefresh; the tick needs this and the base isVisible()
     * both true.
     */
    private boolean mVisible;
    private StockFileObserver mFileWatcher;

    @Override
    protected void onCreate(Context context) {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                StockCardProvider.this.onResume();
                startFileWatch();
                registerStockReceivers();
                fetchStockMapping();
                // Stamped before refreshStocks so an onStart within the next 5 seconds does not
                // request the selection again.
                mLastStockRequestTime = System.currentTimeMillis();
                refreshStocks();
                // Requests prices for the selection stored at this moment; the no-account path of
                // refreshStocks loads prices again after rebuilding the selection.
                loadStockPrices();
            }
        });
    }

    @Override
    protected void onDestroy() {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                StockCardProvider.this.onPause();
                unregisterStockReceivers();
                stopFileWatch();
            }
        });
    }

    @Override
    protected void onStart() {
        mVisible = true;
        // Math.abs keeps a clock set backwards from blocking refreshes; an onStart 3 seconds after
        // the last request does nothing, one 6 seconds after refreshes.
        if (Math.abs(System.currentTimeMillis() - mLastStockRequestTime) > 5000) {
            mLastStockRequestTime = System.currentTimeMillis();
            refreshStocks();
        }
    }

    @Override
    protected void onRefresh() {
        // Clearing mVisible makes any tick already queued return before it loads prices.
        mVisible = false;
        stopAutoRefresh();
    }

    @Override
    protected void onShow() {
        Log.d("StockCardProvider", "onCardShow");
        startAutoRefresh();
    }

    @Override
    protected void onHide() {
        stopAutoRefresh();
    }

    private void refreshStocks() {
        RxJavaUtil.postRunOnSingleObserveOnCard(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer integer) {
                StockSettings stock = ServiceLocator.getDataService().stockSettings;
                // With an account, the selection comes from the server asynchronously, and null is
                // returned so the subscriber neither adds nor updates the card here.
                if (stock.isAccountExists()) {
                    StockCookie cookie = stock.getCookie();
                    if (cookie != null) {
                        Log.d("StockCardProvider", "requestSelfStock");
                        fetchSelfStock(cookie.cookie);
                    }
                    return null;
                }
                //no login, remove saved
                stock.saveSelectedStocks(new ArrayList<StockBean>());
                List<StockBean> selectedList = stock.refreshSelectedStocks();
                //update market id info
                if (selectedList != null) {
                    for (StockBean stockBean : selectedList) {
                        StockSettings.applyMarketInfo(stockBean);
                    }
                }
                Log.d("StockCardProvider", "finally selected stocks:" + selectedList);
                boolean folded = ServiceLocator.getDataService().cardFoldSetting.isStockCardFolded();
                // selectedList may be null and is passed to buildStockCard as it is.
                RemoteViews rv = StockCard.buildStockCard(getContext(), selectedList, folded);
                // Prices load while the new views are still being delivered; their results arrive
                // through applyPrices as a partial update.
                loadStockPrices();
                return rv;
            }
        }, new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews remoteViews) {
                if (remoteViews != null) {
                    updateStockView(remoteViews);
                }
            }
        });
    }

    private void startAutoRefresh() {
        if (mAutoRefreshSubscription != null) {
            return;
        }
        // The first tick fires at once and then every 3 seconds on the single worker, so ticks run
        // one after another.
        mAutoRefreshSubscription = Observable.interval(0, 3, TimeUnit.SECONDS, WorkerScheduler.single).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                autoRefreshIfNeeded();
            }
        });
    }

    private void autoRefreshIfNeeded() {
        if (!isVisible()) {
            Log.i("StockCardProvider", "auto refresh card not visible, return");
            return;
        }
        if (!mVisible) {
            Log.e("StockCardProvider", "auto refresh card not enter");
            return;
        }

        long refreshInterval = CardServerConfigKey.getStockRefreshInterval();
        // The interval is compared against milliseconds: with 60000 and a last request 30 seconds
        // ago, the tick returns; at 61 seconds it loads prices.
        if (Math.abs(System.currentTimeMillis() - mLastRefreshTime) < refreshInterval) {
            return;
        }
        Log.i("StockCardProvider", "auto refresh card do it");
        loadStockPrices();
    }

    private void stopAutoRefresh() {
        if (mAutoRefreshSubscription != null) {
            if (!mAutoRefreshSubscription.isUnsubscribed()) {
                Log.i("StockCardProvider", "mAutoRefreshSubscription unsubscribe");
                mAutoRefreshSubscription.unsubscribe();
            }
            mAutoRefreshSubscription = null;
        }
    }

    private void loadStockPrices() {
        final String stocksCode = buildStockCodes();
        Reporter.report("StockCardProvider", "stocks:" + stocksCode);
        // Returning before mLastRefreshTime is stamped means that, with no stocks selected, every
        // tick tries again.
        if (TextUtils.isEmpty(stocksCode)) {
            Log.i("StockCardProvider", "no stock selected");
            return;
        }
        // Stamped before the request, so a failed request still delays the next automatic one by a
        // full interval.
        mLastRefreshTime = System.currentTimeMillis();
        StockCookie cookie = ServiceLocator.getDataService().stockSettings.getCookie();
        // Stays empty when there is no cookie or it holds no text, and the request is sent with
        // the empty value.
        String cookieData = "";
        if (cookie != null) {
            if (!TextUtils.isEmpty(cookie.cookie)) {
                cookieData = cookie.cookie;
            }
        }

        RequestManager2.getInstance(getContext()).getStockPrice(stocksCode, cookieData, new ResponseCallback<StockPrice>() {
            @Override
            public void onSuccess(int responseCode, StockPrice s) {
                Reporter.report("StockCardProvider", "price data:" + s);
                // Only a response with errorcode 0 and at least one price entry is applied;
                // everything else leaves the card unchanged.
                if (s != null && s.errorcode == 0
                        && s.data != null && s.data.size() > 0) {
                    applyPrices(s.data);
                }
            }

            @Override
            public void onError(int responseCode, Exception e) {
                Log.i("StockCardProvider", "onFailed");
            }
        });
    }

    private void applyPrices(final Map<String, StockPrice.PriceInfo> data) {
        RxJavaUtil.postRunOnSingleObserveOnCard(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer integer) {
                List<StockBean> selected = ServiceLocator.getDataService().stockSettings.getSelectedStocks();
                if (selected != null) {
                    for (StockBean stockBean : selected) {
                        // Prices are matched by stockCode; selected stocks missing from the
                        // response keep the fields they already had.
                        StockPrice.PriceInfo priceInfo = data.get(stockBean.stockCode);
                        if (priceInfo != null) {
                            stockBean.stockName = priceInfo.stockName;
                            stockBean.nowPrice = priceInfo.nowPrice;
                            stockBean.priceChange = priceInfo.priceChange;
                            stockBean.profitPer = priceInfo.profitPer;
                        }
                    }
                    return StockCard.buildPriceRefresh(getContext(), selected);
                }
                return null;
            }
        }, new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews remoteViews) {
                if (remoteViews != null) {
                    // Goes through updateFoldedView, so prices that arrive before the card is
                    // added are dropped.
                    updateFoldedView(remoteViews);
                }
            }
        });
    }

    /**
     * Joins each selected stock as marketId,stockCode followed by a pipe, e.g. market 1 code
     * 600000 and market 0 code 000001 give "1,600000|0,000001|"; no selection gives an empty
     * string.
     */
    private String buildStockCodes() {
        List<StockBean> stocks = ServiceLocator.getDataService().stockSettings.getSelectedStocks();
        StringBuilder sb = new StringBuilder();
        if (stocks != null) {
            for (StockBean bean : stocks) {
                sb.append(bean.marketId).append(",").append(bean.stockCode).append("|");
            }
        }
        return sb.toString();
    }

    @Override
    protected boolean onCardAction(String cardId, String action, long id, Intent intent) {
        Intent startIntent = null;
        String clickEvent = "";
        // The menu index defaults to -1; only 1 (manager) and 2 (search) start an activity and log
        // a click, and the action is reported as handled in every case.
        final int menuIndex = intent.getIntExtra("EXTRA_MENU_INDEX", -1);
        switch (menuIndex) {
            case 1:
                startIntent = ActivityJump.createStockManagerIntent();
                clickEvent = "menu_manager";
                break;
            case 2:
                startIntent = ActivityJump.createStockSearchIntent();
                clickEvent = "menu_add";
                break;
        }
        if (startIntent != null) {
            ActivityJump.startActivityForCardClick(getContext(), startIntent);
        }
        if (!TextUtils.isEmpty(clickEvent)) {
            UsageStatics.getInstance().onEventWithProperty("click_card_stock", "page_personal_assistant", "button_name", clickEvent);
        }
        return true;
    }

    private void registerStockReceivers() {
        if (mActionReceiver == null) {
            mActionReceiver = new StockActionReceiver();
            // The fold action is registered with the context, the other three actions with
            // LocalBroadcastManager; one receiver serves both and unregisterStockReceivers removes
            // it from both.
            IntentFilter filter = new IntentFilter("StockCard.ACTION_FOLD");
            getContext().registerReceiver(mActionReceiver, filter);
            IntentFilter localFilter = new IntentFilter("com.meizu.assistant.action.ACTION_SELECTED_STOCK_CHANGED");
            localFilter.addAction("com.meizu.assistant.action.ACTION_STOCK_COLOR_PLAN_CHANGED");
            localFilter.addAction("com.meizu.assistant.action.HOUR26_ELAPSED");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mActionReceiver, localFilter);
        }
    }

    private void unregisterStockReceivers() {
        if (mActionReceiver != null) {
            getContext().unregisterReceiver(mActionReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mActionReceiver);
            mActionReceiver = null;
        }
    }

    private void startFileWatch() {
        if (mFileWatcher == null) {
            mFileWatcher = new StockFileObserver(StockSettings.STOCK_DIR_PATH);
            mFileWatcher.startWatching();
        }
    }

    private void stopFileWatch() {
        if (mFileWatcher != null) {
            mFileWatcher.stopWatching();
            mFileWatcher = null;
        }
    }

    private void updateStockView(RemoteViews rv) {
        if (mViewId <= 0) {
            // The first full view adds the card together with its popup menu and stores the id;
            // later full views replace the card's contents.
            mViewId = addCard(rv, StockCard.buildPopupMenu(getContext()), 0, 0);
        } else {
            updateCard(mViewId, rv);
        }
    }

    /**
     * Flips the stored fold flag on the single worker and sends only the fold change as an
     * animated partial update on the cards worker.
     */
    private void toggleFold() {
        Observable.just("").map(new Func1<String, RemoteViews>() {
            @Override
            public RemoteViews call(String id) {
                CardFoldSetting cfs = ServiceLocator.getDataService().cardFoldSetting;
                boolean folded = cfs.isStockCardFolded();
                cfs.setFolded("key_stock_card_fold", !folded);
                return StockCard.buildFoldToggle(getContext(), !folded);
            }
        }).subscribeOn(WorkerScheduler.single).observeOn(WorkerScheduler.cards).subscribe(new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews remoteViews) {
                updateCardPartialAnimated(mViewId, remoteViews);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    private class StockActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case "StockCard.ACTION_FOLD":
                    long time = System.currentTimeMillis();
                    // ignore repeated fold clicks within 300 ms
                    if (Math.abs(time - mLastFoldTime) < 300) {
                        return;
                    }
                    mLastFoldTime = time;
                    toggleFold();
                    break;
                case "com.meizu.assistant.action.ACTION_SELECTED_STOCK_CHANGED":
                    onSelectedStocksChanged();
                    break;
                case "com.meizu.assistant.action.ACTION_STOCK_COLOR_PLAN_CHANGED":
                    onColorPlanChanged(intent);
                    break;
                case "com.meizu.assistant.action.HOUR26_ELAPSED":
                    fetchStockMapping();
                    break;
            }
        }
    }

    /**
     * Rebuilds the whole card from the stored selection after refreshing each stock's market info;
     * unlike refreshStocks it neither clears the list nor asks the server.
     */
    private void onSelectedStocksChanged() {
        RxJavaUtil.postRunOnSingleObserveOnCard(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer integer) {
                Log.d("StockCardProvider", "onSelectedStockChanged");
                List<StockBean> selected = ServiceLocator.getDataService().stockSettings.getSelectedStocks();
                Reporter.report("StockCardProvider", "selected stocks:" + ArrayUtil.joinCollection(selected));
                //update market id info
                if (selected != null) {
                    for (StockBean stockBean : selected) {
                        StockSettings.applyMarketInfo(stockBean);
                    }
                }
                boolean folded = ServiceLocator.getDataService().cardFoldSetting.isStockCardFolded();
                return StockCard.buildStockCard(getContext(), selected, folded);
            }
        }, new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews remoteViews) {
                updateStockView(remoteViews);
            }
        });
    }

    private void onColorPlanChanged(final Intent intent) {
        RxJavaUtil.postRunOnSingleObserveOnCard(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer integer) {
                // Without the extra the color plan index is 0.
                int index = intent.getIntExtra("assistant_extra.stock_color_plane", 0);
                return StockCard.buildColorPlan(getContext(), index);
            }
        }, new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews remoteViews) {
                updateFoldedView(remoteViews);
            }
        });
    }

    class StockFileObserver extends FileObserver {

        public StockFileObserver(String path) {
            super(path, FILE_EVENT_MASK);
        }

        @Override
        public void onEvent(int event, final String path) {
            // The mask strips flag bits so the log shows only the event type.
            Log.d("StockCardProvider", "onEvent:" + path + ",event:" + Integer.toHexString(event & FileObserver.ALL_EVENTS));
            RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    if (!TextUtils.isEmpty(path)) {
                        // FileObserver reports names relative to the watched directory, so this
                        // matches when that name is a substring of the cookie file path.
                        if (StockSettings.COOKIE_FILE_PATH.contains(path)) {
                            StockSettings stock = ServiceLocator.getDataService().stockSettings;
                            boolean hasUser = stock.isAccountExists();
                            Log.d("StockCardProvider", "hasUserCookie:" + hasUser);
                            // Losing the account clears the stored selection; having one fetches
                            // the server selection at most once per 2 seconds.
                            if (!hasUser) {
                                stock.saveSelectedStocks(new ArrayList<StockBean>());
                            } else {
                                //request server and then refresh
                                if (Math.abs(System.currentTimeMillis() - mLastStockRequestTime) > 2000) {
                                    mLastStockRequestTime = System.currentTimeMillis();
                                    StockCookie cookie = stock.getCookie();
                                    if (cookie != null && cookie.cookie != null) {
                                        Log.d("StockCardProvider", "onEvent requestSelfStock");
                                        fetchSelfStock(cookie.cookie);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Partial updates need an existing card; before addCard has returned an id they are skipped.
     */
    private void updateFoldedView(RemoteViews rv) {
        if (mViewId > 0) {
            updateCardPartial(mViewId, rv);
        }
    }

    private void fetchStockMapping() {
        RequestManager2.getInstance(getContext()).getStockMapping(new ResponseCallback<StockMapping>() {
            @Override
            public void onSuccess(int responseCode, StockMapping s) {
                Reporter.report("StockCardProvider", "mapping:" + s);
                // The market mapping is replaced only by a successful, non-empty response;
                // failures keep the stored mapping.
                if (s != null && s.errorcode == 0
                        && s.data != null && s.data.size() > 0) {
                    StockSettings stock = ServiceLocator.getDataService().stockSettings;
                    stock.updateMarketMaps(s.data);
                }
            }

            @Override
            public void onError(int responseCode, Exception e) {
                Log.d("StockCardProvider", "request mapping onFailed");
            }
        });
    }

    private void fetchSelfStock(String cookieString) {
        RequestManager2.getInstance(getContext()).getSelfStocks(cookieString, new ResponseCallback<StockSelfBean>() {
            @Override
            public void onSuccess(int responseCode, StockSelfBean selfBean) {
                if (selfBean != null && selfBean.errorcode == 0
                        && selfBean.data != null) {
                    Reporter.report("StockCardProvider", "onSuccess self stock data:" + selfBean);
                    // The server list is handed to syncSelectedStocks, which reverses and changes
                    // it in place.
                    List<StockBean> serverSelfStock = selfBean.data.selfStock;
                    syncSelectedStocks(serverSelfStock);
                }
            }

            @Override
            public void onError(int responseCode, Exception e) {
                Log.d("StockCardProvider", "onFailed");
            }
        });
    }

    /**
     * Merges by list equality. Local [A,B] with server [A]: server is contained, so B is removed,
     * leaving [A]. Local [A,C] with server [B]: B is added, giving [A,C,B] on the first sync and
     * [B,A,C] later, and then A and C, which the server lacks, are pushed up. An empty local list
     * takes the server list and leaves mFirstSelection unchanged.
     */
    private void syncSelectedStocks(List<StockBean> serverSelfStock) {
        //reverse order
        Collections.reverse(serverSelfStock);
        //update market id info
        for (StockBean stockBean : serverSelfStock) {
            StockSettings.applyMarketInfo(stockBean);
        }
        StockSettings stock = ServiceLocator.getDataService().stockSettings;
        List<StockBean> selected = stock.getSelectedStocks();
        if (selected == null || selected.size() == 0) {
            //add all to local
            Reporter.report("StockCardProvider", "serverSelfStock:" + ArrayUtil.joinCollection(serverSelfStock));
            stock.setSelectedStocks(serverSelfStock);
        } else {
            if (selected.containsAll(serverSelfStock)) {
                //remove local
                List<StockBean> needRemoveStocks = new ArrayList<>();
                for (StockBean stockBean : selected) {
                    if (!serverSelfStock.contains(stockBean)) {
                        needRemoveStocks.add(stockBean);
                    }
                }
                Reporter.report("StockCardProvider", "needRemoveStocks:" + ArrayUtil.joinCollection(needRemoveStocks));
                selected.removeAll(needRemoveStocks);
                stock.setSelectedStocks(selected);
            } else {
                //add to local
                List<StockBean> needAddStocks = new ArrayList<>();
                for (StockBean stockBean : serverSelfStock) {
                    if (!selected.contains(stockBean)) {
                        needAddStocks.add(stockBean);
                    }
                }
                Reporter.report("StockCardProvider", "needAddStocks:" + ArrayUtil.joinCollection(needAddStocks));
                if (mFirstSelection) {
                    selected.addAll(needAddStocks);
                } else {
                    selected.addAll(0, needAddStocks);
                }
                stock.setSelectedStocks(selected);
                //add to remote
                List<StockBean> needSyncStocks = new ArrayList<>();
                for (StockBean stockBean : selected) {
                    if (!serverSelfStock.contains(stockBean)) {
                        needSyncStocks.add(stockBean);
                    }
                }
                addSelfStocks(needSyncStocks);
            }
            mFirstSelection = false;
        }
    }

    private void addSelfStocks(final List<StockBean> serverSelfStock) {
        // Does nothing for an empty list or a missing cookie; otherwise one add request is sent
        // per stock.
        if (serverSelfStock.size() > 0) {
            Reporter.report("StockCardProvider", "needSyncStocks:" + ArrayUtil.joinCollection(serverSelfStock));
            StockCookie cookie = ServiceLocator.getDataService().stockSettings.getCookie();
            if (cookie != null && !TextUtils.isEmpty(cookie.cookie)) {
                for (final StockBean stock : serverSelfStock) {
                    RequestManager2.getInstance(getContext()).modifySelfStock(cookie.cookie, "add", stock.stockCode, stock.marketId, new ResponseCallback<StockResponse>() {
                        @Override
                        public void onSuccess(int responseCode, final StockResponse o) {
                            RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
                                @Override
                                public void call(Integer integer) {
                                    Reporter.report("StockCardProvider", "handleSelfStockSuccess onSuccess :" + stock.stockName);
                                    // A stock is added to the stored selection only when the
                                    // server answers with errorcode 0, and that is done on the
                                    // single worker.
                                    if (o != null && o.errorcode == 0) {
                                        ServiceLocator.getDataService().stockSettings.addSelectedStock(stock);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(int responseCode, Exception e) {
                            Log.d("StockCardProvider", "handleSelfStockSuccess onFailed");
                        }
                    });
                }
            }
        }
    }
}
