/*
 * Keeps the user's stock watch list, search history and color choice. The watch list has two
 * stores: if the cookie file exists in STOCK_DIR_PATH on external storage, the list lives as JSON
 * in the StockSetting preferences; otherwise it is read from and written to the selfstock text
 * file there. Reads go through getSelectedStocks, which caches in stockList and fills each bean's
 * market abbreviation and color from the static maps. Writes go through setSelectedStocks, which
 * picks the store by the same cookie check and sends a local broadcast. init must be called with a
 * context before any preference or broadcast method.
 */
package com.meizu.assistant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.meizu.assistant.remote.data.StockBean;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.service.module.StockCookie;
import com.meizu.assistant.tools.FileUtil;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.tools.SharedPreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class StockSettings {
    /**
     * Resolved once at class load; the cookie and self-stock files both sit in this directory.
     */
    public static final String STOCK_DIR_PATH = (Environment.getExternalStorageDirectory() + "/Android/data/com.meizu.flyme.directservice/files/com.hexin.fastapp/userinfo/");
    public static final String COOKIE_FILE_PATH = (STOCK_DIR_PATH + "cookie.txt");
    public static final String SELF_STOCK_FILE_PATH = (STOCK_DIR_PATH + "selfstock.txt");
    /**
     * Mutable: updateMarketMaps replaces its contents with every id whose type is "usa".
     */
    public static final List<String> USA_MARKET_IDS = new ArrayList(Arrays.asList(new String[]{"88", "169", "170", "185", "186"}));
    /**
     * Market id to market type, used by getStockKey; updateMarketMaps replaces it wholesale.
     */
    public static final Map<String, String> MARKET_TYPE_BY_ID = new HashMap();
    /**
     * Market id to display abbreviation, filled only here; an id missing from it gives
     * applyMarketInfo a null abbreviation and color 0.
     */
    public static final Map<String, String> MARKET_ABBR_BY_ID = new HashMap();
    private Context context;
    private SharedPreferences prefs;
    /**
     * Shared cache for all read and write methods; null until something loads or adds a list.
     */
    private List<StockBean> stockList;
    private final HashMap<String, String> extraStockMap = new HashMap();

    static {
        MARKET_TYPE_BY_ID.put("16", "hs");
        MARKET_TYPE_BY_ID.put("17", "hs");
        MARKET_TYPE_BY_ID.put("32", "hs");
        MARKET_TYPE_BY_ID.put("33", "hs");
        MARKET_TYPE_BY_ID.put("129", "sb");
        MARKET_TYPE_BY_ID.put("144", "sb");
        MARKET_TYPE_BY_ID.put("145", "sb");
        MARKET_TYPE_BY_ID.put("176", "hk");
        MARKET_TYPE_BY_ID.put("177", "hk");
        MARKET_TYPE_BY_ID.put("178", "hk");
        MARKET_TYPE_BY_ID.put("88", "usa");
        MARKET_TYPE_BY_ID.put("169", "usa");
        MARKET_TYPE_BY_ID.put("170", "usa");
        MARKET_TYPE_BY_ID.put("185", "usa");
        MARKET_TYPE_BY_ID.put("186", "usa");
        MARKET_ABBR_BY_ID.put("16", "SH");
        MARKET_ABBR_BY_ID.put("17", "SH");
        MARKET_ABBR_BY_ID.put("32", "SZ");
        MARKET_ABBR_BY_ID.put("33", "SZ");
        MARKET_ABBR_BY_ID.put("129", "三板");
        MARKET_ABBR_BY_ID.put("144", "三板");
        MARKET_ABBR_BY_ID.put("145", "三板");
        MARKET_ABBR_BY_ID.put("176", "HK");
        MARKET_ABBR_BY_ID.put("177", "HK");
        MARKET_ABBR_BY_ID.put("178", "HK");
        MARKET_ABBR_BY_ID.put("88", "US");
        MARKET_ABBR_BY_ID.put("169", "US");
        MARKET_ABBR_BY_ID.put("170", "US");
        MARKET_ABBR_BY_ID.put("185", "US");
        MARKET_ABBR_BY_ID.put("186", "US");
    }

    public void init(Context context) {
        this.context = context;
    }

    private SharedPreferences getPrefs() {
        // Fast path without locking; the second check inside the lock makes only the first caller
        // create the preferences.
        if (this.prefs != null) {
            return this.prefs;
        }
        synchronized (this) {
            if (this.prefs == null) {
                // Needs init to have run, since context is null until then.
                this.prefs = this.context.getSharedPreferences("StockSetting", 0);
            }
        }
        return this.prefs;
    }

    public int getDefaultColor() {
        return getPrefs().getInt("default_color", 0);
    }

    @SuppressLint({"CommitPrefEdits"})
    public void setDefaultColor(int color) {
        // Saves the color first, then broadcasts it in an extra so listeners need not reread the
        // preferences.
        SharedPreferencesUtil.applyOrCommit(getPrefs().edit().putInt("default_color", color));
        Intent intent = new Intent("com.meizu.assistant.action.ACTION_STOCK_COLOR_PLAN_CHANGED");
        intent.putExtra("assistant_extra.stock_color_plane", color);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    public boolean isAccountExists() {
        // The presence of this file decides which store the watch list uses in getSelectedStocks
        // and setSelectedStocks.
        boolean exists = new File(COOKIE_FILE_PATH).exists();
        Log.d("StockSetting", "is account exists:" + exists);
        return exists;
    }

    public List<StockBean> getSelectedStocks() {
        if (isAccountExists()) {
            // With an account, a cached list is returned as is; preferences are parsed only when
            // nothing is cached. A parse failure leaves stockList null, so null is returned.
            if (this.stockList != null) {
                return this.stockList;
            }
            String ret = getPrefs().getString("selected_stock", "");
            if (!TextUtils.isEmpty(ret)) {
                try {
                    this.stockList = JSON.parseArray(ret, StockBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (this.stockList != null) {
                // Abbreviation and color are recomputed from the current maps every time the JSON
                // is parsed.
                for (StockBean bean : this.stockList) {
                    applyMarketInfo(bean);
                }
            }
            return this.stockList;
        }
        // Without an account the file is reread on every call rather than served from the cache.
        return refreshSelectedStocks();
    }

    public List<StockBean> refreshSelectedStocks() {
        // File beans carry only market id and code, with name "--"; each one that equals a bean in
        // the previous list takes that bean's price through updatePrice, so known quotes survive a
        // reload.
        List<StockBean> newList = loadLocalSelfStocks();
        if (this.stockList != null) {
            for (StockBean bean : newList) {
                for (StockBean stockBean : this.stockList) {
                    if (bean.equals(stockBean)) {
                        bean.updatePrice(stockBean);
                        break;
                    }
                }
            }
        }
        this.stockList = newList;
        if (this.stockList != null) {
            for (StockBean bean2 : this.stockList) {
                applyMarketInfo(bean2);
            }
        }
        return this.stockList;
    }

    @SuppressLint({"CommitPrefEdits"})
    public void setSelectedStocks(List<StockBean> stockList) {
        // The cache is updated first, so reads see the new list before the background file write
        // finishes.
        this.stockList = stockList;
        if (isAccountExists()) {
            saveSelectedStocks(stockList);
        } else {
            // The file write runs on a background thread and sends its broadcast only after
            // writing.
            writeSelfStocksToFile(stockList);
        }
    }

    public void saveSelectedStocks(List<StockBean> stockList) {
        try {
            String ret;
            // Null and an empty list are both stored as "", which getSelectedStocks treats as no
            // saved list.
            if (stockList == null || stockList.size() == 0) {
                ret = "";
            } else {
                ret = JSON.toJSONString(stockList);
            }
            SharedPreferencesUtil.applyOrCommit(getPrefs().edit().putString("selected_stock", ret));
            // Reached only if the write was queued without an exception; any exception skips the
            // broadcast.
            notifySelectedStockChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifySelectedStockChanged() {
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent("com.meizu.assistant.action.ACTION_SELECTED_STOCK_CHANGED"));
    }

    public void addSelectedStock(StockBean stock) {
        if (this.stockList == null) {
            this.stockList = new ArrayList();
        }
        // New stocks go to the front, so the newest is listed first; a stock already present by
        // equals changes nothing and nothing is saved.
        if (!this.stockList.contains(stock)) {
            this.stockList.add(0, stock);
            setSelectedStocks(this.stockList);
        }
    }

    public void removeSelectedStock(StockBean stock) {
        // The empty list only avoids a null check; it cannot contain the stock, so nothing is
        // saved.
        if (this.stockList == null) {
            this.stockList = new ArrayList();
        }
        if (this.stockList.contains(stock)) {
            this.stockList.remove(stock);
            setSelectedStocks(this.stockList);
        }
    }

    public boolean isSelectedStock(StockBean stock) {
        // Checks only the cache, so it is false until a list has been loaded or added.
        return this.stockList != null && this.stockList.contains(stock);
    }

    public List<StockBean> getHistorySearchStocks() {
        String ret = getPrefs().getString("history_search_stock", "");
        if (!TextUtils.isEmpty(ret)) {
            try {
                return JSON.parseArray(ret, StockBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Empty or unparsable history gives a fresh empty list, never null.
        return new ArrayList();
    }

    @SuppressLint({"CommitPrefEdits"})
    public void addHistorySearchStock(StockBean bean) {
        List<StockBean> historySearchStocks = new ArrayList();
        String ret = getPrefs().getString("history_search_stock", "");
        if (!TextUtils.isEmpty(ret)) {
            try {
                historySearchStocks = JSON.parseArray(ret, StockBean.class);
            } catch (Exception e) {
                e.printStackTrace();
                // On a parse failure nothing is written, so the unreadable history is not
                // overwritten.
                return;
            }
        }
        // The newest search goes first; a stock already present keeps its old position.
        if (!historySearchStocks.contains(bean)) {
            historySearchStocks.add(0, bean);
            try {
                SharedPreferencesUtil.applyOrCommit(getPrefs().edit().putString("history_search_stock", JSON.toJSONString(historySearchStocks)));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    @SuppressLint({"CommitPrefEdits"})
    public void clearHistorySearchStocks() {
        try {
            SharedPreferencesUtil.applyOrCommit(getPrefs().edit().putString("history_search_stock", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getStockKey(StockBean stock) {
        Log.d("StockSetting", "BEAN:" + stock);
        // Id "88" puts the id first: marketId "88" with code "ABC" gives "88_ABC_usa", while
        // marketId "16" with code "600000" gives "hs_600000_16".
        if ("88".equals(stock.marketId)) {
            return stock.marketId + "_" + stock.stockCode + "_" + ((String) MARKET_TYPE_BY_ID.get(stock.marketId));
        }
        return ((String) MARKET_TYPE_BY_ID.get(stock.marketId)) + "_" + stock.stockCode + "_" + stock.marketId;
    }

    public static int getMarketColor(String marketAbbr) {
        if (marketAbbr == null) {
            marketAbbr = "";
        }
        // A switch on a null String throws, so null is mapped to "" first, which falls through to
        // default 0.
        switch (marketAbbr) {
            case "SH":
            case "SZ":
            case "三板":
                return -1623492;
            case "US":
                return -14712837;
            case "HK":
                return -164564;
            default:
                return 0;
        }
    }

    public static void applyMarketInfo(StockBean bean) {
        // The color is looked up from the abbreviation just set, so the two lines must stay in
        // this order.
        bean.shownMarketAbbr = getMarketAbbr(bean.marketId);
        bean.marketColor = getMarketColor(bean.shownMarketAbbr);
    }

    private static String getMarketAbbr(String marketId) {
        String marketName = (String) MARKET_ABBR_BY_ID.get(marketId);
        return marketName;
    }

    public static String getDisplayStockCode(StockBean bean) {
        String code = bean.stockCode;
        // For example an HK code "HK00700" is shown as "00700"; every other code is returned
        // unchanged.
        if (TextUtils.equals(bean.shownMarketAbbr, "HK") && code.startsWith("HK")) {
            return code.substring("HK".length());
        }
        return code;
    }

    public void updateMarketMaps(Map<String, String> result) {
        // Example: {"88":"usa","16":"hs"} leaves MARKET_TYPE_BY_ID with those two entries and
        // USA_MARKET_IDS as ["88"]; MARKET_ABBR_BY_ID is not touched.
        MARKET_TYPE_BY_ID.clear();
        MARKET_TYPE_BY_ID.putAll(result);
        List<String> usaMarketIds = new ArrayList();
        for (Map.Entry<String, String> entry : result.entrySet()) {
            if (TextUtils.equals((CharSequence) entry.getValue(), "usa")) {
                usaMarketIds.add(entry.getKey());
            }
        }
        USA_MARKET_IDS.clear();
        USA_MARKET_IDS.addAll(usaMarketIds);
    }

    // The file holds "marketId,stockCode" entries separated by '|', in reverse display order.
    public List<StockBean> loadLocalSelfStocks() {
        String selfStock = FileUtil.readFirstLine(SELF_STOCK_FILE_PATH);
        Log.d("StockSetting", "local selfStock :" + selfStock);
        if (TextUtils.isEmpty(selfStock)) {
            return new ArrayList();
        }
        String[] selfList = selfStock.split("\\|");
        List<StockBean> list = new ArrayList();
        if (selfList != null && selfList.length > 0) {
            // Walking from the last entry back restores display order: "16,600000|88,ABC" yields
            // ABC first, then 600000. Entries without exactly one comma are skipped.
            for (int i = selfList.length - 1; i >= 0; i--) {
                String[] data = selfList[i].split(",");
                if (data != null && data.length == 2) {
                    StockBean b = new StockBean();
                    b.marketId = data[0];
                    b.stockCode = data[1];
                    b.stockName = "--";
                    list.add(b);
                }
            }
        }
        return list;
    }

    public StockCookie getCookie() {
        String cookie = FileUtil.readFirstLine(COOKIE_FILE_PATH);
        try {
            // The first line is parsed as JSON; a parse error gives null.
            return (StockCookie) JSON.parseObject(cookie, StockCookie.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void writeSelfStocksToFile(final List<StockBean> list) {
        // Runs on RxJavaUtil's single background thread and writes the list back to front,
        // matching loadLocalSelfStocks: [(16,600000),(88,ABC)] becomes "88,ABC|16,600000", which
        // loads again as 600000 then ABC.
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            public void call(Integer integer) {
                StringBuilder builder = new StringBuilder();
                int i = list.size() - 1;
                while (i >= 0) {
                    StockBean b = (StockBean) list.get(i);
                    builder.append(b.marketId + "," + b.stockCode);
                    // The separator goes only between entries, so there is no trailing '|'; an
                    // empty list writes an empty string, which loads as an empty list.
                    if (i != 0) {
                        builder.append("|");
                    }
                    i--;
                }
                Reporter.report("StockSetting", "write self stock:" + builder.toString());
                FileUtil.writeFile(builder.toString(), StockSettings.SELF_STOCK_FILE_PATH);
                StockSettings.this.notifySelectedStockChanged();
            }
        });
    }
}
