/*
 * Loads the items of one card from the in-memory list, a serialized copy on disk or a network
 * request, then picks a display-sized subset and hands it to the callback on the main thread. Each
 * loadCard call starts a round by setting waitingForLoad and clearing dataLoaded. Memory is served
 * directly only when the caller's content timestamp is older than the last stored network update
 * and that update is under two hours old; otherwise disk or network is used. Per-key flags in
 * CardCacheObserver make other handlers for the same key skip their own disk read or request while
 * one is pending. When the result arrives, onSuccess or onError notifies every listener of the
 * key, which then reads memory or reports the error, and dataLoaded keeps a round from delivering
 * twice.
 */
package com.meizu.flyme.quickcardsdk.cache;

import com.meizu.flyme.quickcardsdk.internal.ConfigLoader;
import com.meizu.flyme.quickcardsdk.internal.Logger;
import com.meizu.flyme.quickcardsdk.internal.ThreadUtils;
import com.meizu.flyme.quickcardsdk.models.CardItemModel;
import com.meizu.flyme.quickcardsdk.models.CardType;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.network.DataCallback;
import com.meizu.flyme.quickcardsdk.network.RequestManager2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CardCacheHandler implements CardCacheObserver.CardCacheListener, DataCallback<QuickCardModel> {
    private QuickCardModel cardModel;//卡片请求model，存储的是卡片的抬头，id，标题等信息
    private DataCallback<QuickCardModel> callback;//回调

    /**
     * Package name followed by long place id; it keys the memory list, the disk file, the
     * observer's flags and counts, and the stored update time.
     */
    private String cacheKey;
    private boolean dataLoaded = false;//防止多次回调
    /**
     * Set by loadCard and cleared by the first onCacheChanged or onCacheChangedFor after it;
     * outside a round those notifications do nothing.
     */
    private boolean waitingForLoad = false;

    //按照曝光次数从小到大排序
    private Comparator exposureComparator = new Comparator() {
        @Override
        public int compare(Object obj1, Object obj2) {
            return compareExposure((CardItemModel) obj1, (CardItemModel) obj2);
        }

        // Unexposed items sort before exposed ones; in the same state the lower exposed count
        // comes first, and equal counts fall back to the earlier latest-exposure time. Example:
        // both unexposed with counts 3 and 1 gives 3 - 1 = 2, so the item with count 1 goes first.
        public int compareExposure(CardItemModel item1, CardItemModel item2) {
            if (item1.isExposed() && !item2.isExposed()) {
                return 1;//正序，item1后面出现，排在右边
            } else if (item2.isExposed() && !item1.isExposed()) {
                return -1;//正序，item2排在右边，item1排在左边
            }
            if (item1.getExposedCount() == item2.getExposedCount()) {
                return Long.compare(item1.getLatestExposedTime(), item2.getLatestExposedTime());
            } else {
                return item1.getExposedCount() - item2.getExposedCount();//曝光次数小的在前面排列
            }
        }
    };

    /**
     * With no callback every notify helper returns at once, so results reach nobody until
     * setCallback is called.
     */
    public CardCacheHandler(QuickCardModel card) {
        this(card, null);
    }

    public CardCacheHandler(QuickCardModel card, DataCallback<QuickCardModel> callback) {
        cardModel = card;
        this.callback = callback;
        cacheKey = cardModel.getPackageName() + cardModel.getLongPlaceId();
    }

    public void setCallback(DataCallback<QuickCardModel> callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {

    }

    /**
     * 网络请求数据成功，更新缓存
     */
    @Override
    public void onSuccess(QuickCardModel result) {
        // A null result delivers no error; handlers waiting on this key are served from memory.
        if (dataLoaded) {//防止多次回调
            return;
        }
        if (result == null) {
            CardCacheObserver.getInstance().notifyUpdate(cacheKey, true);
            return;
        }
        //保存卡片内容最后请求更新的时间
        ConfigLoader.getInstance().putLong(ConfigLoader.getDefaultStore(), "user_cache_card_update_time" + cacheKey, System.currentTimeMillis());
        // The update time was written just before this, so even a reply with unchanged content
        // restarts the two-hour freshness window checked by loadCard.
        List<CardItemModel> oldItems = CardListCache.getInstance().getCardItems(cacheKey);
        // Only a changed list replaces memory, rewrites the disk copy and zeroes the exposure
        // count; an identical list keeps the old item objects, so their exposure flags carry over.
        if (!isSameItems(result.getContent(), oldItems)) {//内存缓存可能被清空
            Logger.debug("GameCacheHandler", "isItemSame---no");
            CardListCache.getInstance().putCardItems(cacheKey, result.getContent());
            saveCardToDisk(result);//本地缓存返回的内容
            CardCacheObserver.getInstance().setExposedCount(cacheKey, 0);
            dispatchCardItems(result.getContent());
        } else {
            Logger.debug("GameCacheHandler", "isItemSame---yes");
            dispatchCardItems(oldItems);//当次网络返回的数据和内存缓存一致
        }

        // Set before notifying, so if this handler is itself a listener its onCacheChanged only
        // clears waitingForLoad and does not dispatch again.
        dataLoaded = true;
        // Wakes the other waiting handlers for this key, then clears the key's network flag so a
        // later round may request again.
        CardCacheObserver.getInstance().notifyUpdate(cacheKey, true);
    }

    @Override
    public void onError(final String message) {
        if (dataLoaded) {
            return;
        }
        // The error reaches this handler's own callback here; other waiting handlers for the key
        // get it through onCacheChangedFor.
        notifyError(message, callback);
        dataLoaded = true;

        CardCacheObserver.getInstance().notifyUpdateFor(cacheKey, message, true);
    }

    /**
     * 监听内存缓存变换
     */
    @Override
    public void onCacheChanged() {
        // Runs after another handler for the same key has a result. A waiting handler that has not
        // delivered yet reads what memory now holds; if memory is still empty it delivers nothing
        // but still counts the round as loaded.
        if (waitingForLoad) {
            if (!dataLoaded) {
                List<CardItemModel> items = CardListCache.getInstance().getCardItems(cacheKey);
                if (items != null) {
                    dispatchCardItems(items);
                }
                dataLoaded = true;
            }
            waitingForLoad = false;
        }
    }

    /**
     * 监听游戏卡片内存缓存变换
     */
    @Override
    public void onCacheChangedFor(final String errorMsg) {
        // Same pattern as onCacheChanged, passing the network error text on to the callback.
        if (waitingForLoad) {
            if (!dataLoaded) {
                notifyError(errorMsg, callback);
                dataLoaded = true;
            }
            waitingForLoad = false;
        }
    }

    /**
     * Lists match when they have the same size and the new list contains every old item by
     * CardItemModel.equals; order is ignored, and a null list on either side counts as different.
     */
    private boolean isSameItems(List<CardItemModel> items1, List<CardItemModel> items2) {
        if (items1 == null || items2 == null) {
            return false;
        }
        if (items1.size() != items2.size()) {
            return false;
        }
        return items1.containsAll(items2);
    }

    /**
     * 加载游戏卡片
     *
     */
    public void loadCard(Map<String, Object> paramMap, long contentLastUpdateTime) {
        // onStart fires before any source is chosen, on the main thread.
        notifyCompleted(callback);

        waitingForLoad = true;
        dataLoaded = false;
        long lastUpdateTime = ConfigLoader.getInstance().getLong(ConfigLoader.getDefaultStore(), "user_cache_card_update_time" + cacheKey, -1L);
        long currentTime = System.currentTimeMillis();
        // -1 is the default when no network reply with content has been stored for this key, so
        // memory and disk are skipped.
        if (lastUpdateTime == -1) { //请求数据
            requestFromNetwork(paramMap, CardCacheHandler.this);
        } else {
            List<CardItemModel> items = CardListCache.getInstance().getCardItems(cacheKey);
            if (items != null) {
                // Memory is reused only when the caller's content timestamp is positive and older
                // than the last network update, and that update lies within two hours (7,200,000
                // ms) of now. Example: update at T, content at T - 5 min, now T + 1 h serves
                // memory; now T + 3 h requests again.
                if (contentLastUpdateTime > 0 && contentLastUpdateTime < lastUpdateTime && Math.abs(currentTime - lastUpdateTime) < 2 * 60 * 60 * 1000) {//两个小时
                    dispatchCardItems(items);
                } else {
                    requestFromNetwork(paramMap, CardCacheHandler.this);
                }
            } else {
                //本地内存中没有缓存数据，去磁盘上的缓存读取数据
                loadFromDiskOrNetwork(paramMap, contentLastUpdateTime, CardCacheHandler.this);
            }
        }
    }

    /**
     * 先读磁盘缓存，如果没有缓存，则请求网络数据
     *
     */
    private void loadFromDiskOrNetwork(Map<String, Object> paramMap, long contentLastUpdateTime, DataCallback<QuickCardModel> resultCallback) {
        // The first handler for a key sets the disk flag and reads the file; others skip and wait
        // for the notification. A missing file falls through to the network.
        if (!CardCacheObserver.getInstance().isDiskRequested(cacheKey)) {
            CardCacheObserver.getInstance().setDiskRequested(cacheKey, true);//标记已经读过本地缓存了，检查是否需要做其它操作
            QuickCardModel items = ObjectDiskCache.load(cacheKey);
            if (items != null) {
                applyCachedModel(items, paramMap, contentLastUpdateTime); //本地缓存有数据
            } else {
                requestFromNetwork(paramMap, resultCallback);
            }
        }
    }

    /**
     * 请求网络数据
     *
     */
    private void requestFromNetwork(Map<String, Object> paramMap, DataCallback<QuickCardModel> resultCallback) {
        // Skipped while the key's network flag is set, so handlers for one key share a single
        // request; notifyUpdate or notifyUpdateFor clears the flag when the reply is handled.
        if (!CardCacheObserver.getInstance().isNetworkRequested(cacheKey)) {
            RequestManager2.getInstance().requestCardByModel(cardModel, paramMap, false, resultCallback);
            CardCacheObserver.getInstance().setNetworkRequested(cacheKey, true);
        }
    }

    /**
     * 展示游戏卡片
     *
     */
    private void dispatchCardItems(List<CardItemModel> items) {
        List<CardItemModel> itemList = new ArrayList<>();//卡片列表
        QuickCardModel quickCardModel = new QuickCardModel();//封装成新的卡片
        // The card style sets how many items one display shows; a style not listed here leaves
        // itemList empty, so the callback gets no items.
        if (cardModel.getCardStyleUniqueId().equals(CardType.GAME_RIGHT_OVER)) {//每次展示8个
            selectItems(itemList, items, 8);
        } else  if (cardModel.getCardStyleUniqueId().equals(CardType.GAME_LARGE_IMAGE)) {//大图卡片，每次展示一个，所以个数限制为1
            selectItems(itemList, items, 1);
        } else  if (cardModel.getCardStyleUniqueId().equals(CardType.MULTI_GAME_COLOR)) {//彩色卡片，每次展示一个
            selectItems(itemList, items, 1);
        } else  if (cardModel.getCardStyleUniqueId().equals(CardType.MULTI_TWO_IMAGE)) {
            selectItems(itemList, items, 2);
        } else  if (cardModel.getCardStyleUniqueId().equals(CardType.MULTI_LENGTH_COLUMN_NEWS)) {
            selectItems(itemList, items, 4);
        } else  if (cardModel.getCardStyleUniqueId().equals(CardType.MULTI_WELL)) {
            selectItems(itemList, items, 6);
        } else  if (cardModel.getCardStyleUniqueId().equals(CardType.MULTI_SLIDE_RECOMMEND)) {
            selectItems(itemList, items, 3);
        } else  if (cardModel.getCardStyleUniqueId().equals(CardType.BROWSER_ROW_RECOMMEND)) {
            selectItems(itemList, items, 4);
        }
        quickCardModel.setContent(itemList);
        // A new QuickCardModel holding only the chosen items is delivered, not the cached model.
        notifyResult(quickCardModel, callback);
    }

    /**
     * 磁盘缓存保存，主线程上时放到后台线程执行
     * @param model 要保存的卡片
     */
    private void saveCardToDisk(final QuickCardModel model) {
        // Writing the file is moved off the main thread; on a background thread it runs inline.
        if (ThreadUtils.isMainThread()) {
            ThreadUtils.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    ObjectDiskCache.save(cacheKey, model); //磁盘缓存
                }
            });
        }else {
            ObjectDiskCache.save(cacheKey, model); //磁盘缓存
        }
    }

    /**
     * Puts the disk list into memory, then applies the same freshness rule as loadCard. If fresh,
     * it delivers and notifies with fromNetwork false, which clears the disk flag. If stale, it
     * requests the network and clears the disk flag itself, so a later round may read disk again.
     */
    private void applyCachedModel(QuickCardModel model, Map<String, Object> paramMap, long contentLastUpdateTime) {
        if (dataLoaded) { //防止多次回调
            return;
        }
        Logger.debug("GameCacheHandler", "---size:" + model.getContent().size());
        CardListCache.getInstance().putCardItems(cacheKey, model.getContent());
        long lastUpdateTime = ConfigLoader.getInstance().getLong(ConfigLoader.getDefaultStore(), "user_cache_card_update_time" + cacheKey, -1L);
        long currentTime = System.currentTimeMillis();
        if (lastUpdateTime != -1 && contentLastUpdateTime > 0 && contentLastUpdateTime < lastUpdateTime && Math.abs(currentTime - lastUpdateTime) < 2 * 60 * 60 * 1000) {//两个小时
            dispatchCardItems(model.getContent());
            dataLoaded = true;
            CardCacheObserver.getInstance().notifyUpdate(cacheKey, false);
        } else {
            //缓存时间比较久，重新请求网络
            requestFromNetwork(paramMap, CardCacheHandler.this);
            CardCacheObserver.getInstance().setDiskRequested(cacheKey, false);//重置本地缓存读缓存标记
        }
    }

    /**
     * 从选中的游戏中选
     * @param list 展示的游戏列表
     * @param items 需要展示的内容
     */
    private void selectItems(List<CardItemModel> list, List<CardItemModel> items, int count) {
        // With fewer items than the display size, all are shown and exposure state is left alone.
        if (items.size() >= count) { //返回的数据足够
            pickUnexposed(list, items, count); //选择没有曝光的进行展示
            int disposeTime = 0;
            // Each refill pass may reset exposure flags and then picks again. There are at most 11
            // passes, and the pass where disposeTime is 10 forces the reset. Example: 8 slots, 20
            // items, exposed count 12 (12 >= 20 - 8) clears every flag, so the next pick can fill
            // the list.
            while (list.size() < count) { //展示列表中数据没有填满
                resetExposureIfNeeded(items, count, disposeTime); //重置曝光描述为0
                pickUnexposed(list, items, count); //选择没有曝光过得
                disposeTime++;
                if (disposeTime > 10) {//允许重复的次数
                    break;
                }
            }
        } else {
            list.addAll(items); //全选上--数据不足
        }
    }

    //选择没有曝光的
    private void pickUnexposed(List<CardItemModel> list, List<CardItemModel> items, int count) {
        // Holds the items already chosen, so a refill pass does not add one twice.
        Set<CardItemModel> itemSet = new HashSet<>(list);
        // Sorts the caller's list in place; every caller in this class passes the list held in
        // CardListCache, so the cached order changes too.
        Collections.sort(items, exposureComparator); //按照曝光次数排序
        for (CardItemModel item : items) {
            if (list.size() >= count) { //列表中的数据足够，选择停止
                break;
            }
            Logger.debug("GameCacheHandler", "initCardItemData---" + item.getTitle() + "---exposed:" + item.isExposed());
            // Flagged items are skipped until resetExposureIfNeeded clears the flags.
            if (item.isExposed()) { //曝光过
                continue;
            }
            if (itemSet.add(item)) {//没有曝光并且添加到选择列表中
                Logger.debug("GameCacheHandler", "initCardItemData---" + item.getTitle());
                list.add(item);
            }
        }
    }

    //重置曝光描述
    private void resetExposureIfNeeded(List<CardItemModel> items, int count, int disposeTime) {
        // The count comes from CardCacheObserver, not from the items' flags; onSuccess sets it to
        // 0 whenever the content changes.
        int exposedCount = CardCacheObserver.getInstance().getExposedCount(cacheKey);//曝光过的得个数
        Logger.debug("GameCacheHandler", "initCardItemData-----exposedCount:" + exposedCount);
        // Example: 6 items and 2 slots reset once the count reaches 4; when the item count equals
        // the slot count the test always holds.
        if (exposedCount >= items.size() - count || disposeTime >= 10) {//曝光过的个数足够多，或者重试次数达到10次，则重置
            //先要重置曝光，才能保证正确选中数据
            for (CardItemModel item : items) {
                item.setExposed(false);
            }
            CardCacheObserver.getInstance().setExposedCount(cacheKey, 0);//重置所有曝光描述
        }
    }

    /**
     * The three notify helpers all deliver on the main thread, calling at once when already on it
     * and posting otherwise; a null callback is skipped silently.
     */
    private <T> void notifyCompleted(final DataCallback<T> callback) {
        if(callback == null) return;

        if (ThreadUtils.isMainThread()) {
            callback.onStart();
        } else {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });
        }

    }

    private <T> void notifyResult(final T result, final DataCallback<T> callback) {
        if(callback == null) return;

        if (ThreadUtils.isMainThread()) {
            callback.onSuccess(result);
        } else {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result);
                }
            });
        }
    }

    private <T> void notifyError(final String message, final DataCallback<T> callback) {
        if(callback == null) return;

        if (ThreadUtils.isMainThread()) {
            callback.onError(message);
            Logger.error("GameCacheHandler", message);
        } else {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onError(message);
                    Logger.error("GameCacheHandler", message);
                }
            });
        }
    }

}
