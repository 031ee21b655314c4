/*
 * Keeps the ordered list of card keys and caches it in cardOrder. It rebuilds that list from the
 * stored order, or from the SettingItem defaults, and then passes it through a chain of device,
 * version, config and crash filters. The card config is fetched again when it is missing, older
 * than 10 hours, the app version changed, crash-closed cards are due for a recheck, or a local
 * broadcast asks for it. A successful fetch stores the config and rebuilds the order. Callers get
 * the singleton through getInstance, which also registers the broadcast receiver once.
 */
package com.meizu.assistant.ui.card2;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.module.CardConfigBean;
import com.meizu.assistant.api.module.CardConfigItem;
import com.meizu.assistant.api.settings.CardOrderSetting;
import com.meizu.assistant.api.settings.FunSwitchSetting;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.service.base.PreferenceSyncManager;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;
import com.meizu.assistant.service.util.CtaUtil;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.MzFeatures;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.module.SettingItem;
import com.meizu.assistant.ui.util.PedometerHelper;
import com.meizu.flyme.quickcardsdk.internal.PlatformUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

public class CardControlManager {

    private static final String TAG = "CardControlManager";

    /**
     * Process-wide singleton; the only context it keeps is the Application passed to getInstance.
     */
    @SuppressLint("StaticFieldLeak")
    private static CardControlManager instance;

    private Application application;

    private CardOrderSetting cardStore;
    private CardCrashSettings crashSettings;
    /**
     * Cached card order. Null means getCardOrder must rebuild it from storage, so several paths
     * set it to null to force a rebuild.
     */
    private List<String> cardOrder;
    /**
     * Each broadcast is handed to RxJavaUtil.postRunOnSingleThreadDefault, so the work below runs
     * there instead of inside onReceive. The Integer argument is not used.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        public void onReceive(final Context context, final Intent intent) {
            RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
                @Override
                public void call(Integer o) {
                    if(intent == null || intent.getAction() == null) return;
                    String action = intent.getAction();
                    switch (action){
                        case "com.meizu.assistant.action.HOUR12_ELAPSED":
                            pullCardConfig();
                            break;
                        case "com.meizu.assistant.third.action.PULL_CARD_CONFIG":  //from third apps
                            // A forced pull that skips the age, upgrade and crash checks. The CTA
                            // check in pullCardConfigIfNeed still applies.
                            pullCardConfigIfNeed(true);
                            break;
                        case "com.meizu.assistant.action.ACTION_SYNC_CARD_SETTING_ORDER_CHANGED":
                            // The order arrives as one comma-joined string, so "a,b,c" becomes [a,
                            // b, c]. It is saved, flagged for resorting, and the cache is dropped,
                            // so the rebuild in resetCardOrder resorts it by switch state.
                            List<String> cardOrder = ArrayUtil.splitToList(intent.getStringExtra("assistant_extra.card_order"), ",");
                            cardStore.saveCardOrder(cardOrder, false, false);
                            cardStore.setNeedSortKeyOrder(true);
                            resetCardOrder();
                            break;
                    }
                }
            });
        }
    };

    /**
     * Synchronized so that only one instance and one receiver registration exist. Any later call
     * ignores its argument.
     */
    public static synchronized CardControlManager getInstance(Application application){
        if(instance == null){
            instance = new CardControlManager();
            instance.init(application);
        }
        return instance;
    }

    private void init(Application application){
        this.application = application;
        this.cardStore = ServiceLocator.getDataService().cardOrderSetting;
        this.crashSettings = CardCrashSettings.getInstance(this.application);
        IntentFilter filter = new IntentFilter("com.meizu.assistant.action.HOUR12_ELAPSED");
        filter.addAction("com.meizu.assistant.third.action.PULL_CARD_CONFIG");
        filter.addAction("com.meizu.assistant.action.ACTION_SYNC_CARD_SETTING_ORDER_CHANGED");
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process reach
        // the receiver.
        LocalBroadcastManager.getInstance(this.application).registerReceiver(actionReceiver, filter);
    }

    public void scheduleInitialPull() {
        // Waits 1000 ms, then runs a non-forced pull on WorkerScheduler.single.
        Observable.timer(1000, TimeUnit.MILLISECONDS).observeOn(WorkerScheduler.single).subscribe(new Action1<Long>() {
            @Override
            public void call(Long v) {
                pullCardConfig();
            }
        });
    }

    private void pullCardConfig() {
        pullCardConfigIfNeed(false);
    }

    /**
     * @param ignoreTimeConstraint if true, refresh regardless of the age of the card config;
     *                             otherwise refresh when card config is null, older than
     *                             10 hours, the app was upgraded or closed cards need a check
     */
    private void pullCardConfigIfNeed(boolean ignoreTimeConstraint) {
        // While CtaUtil.needShowCtaDialog returns true, nothing is requested, not even on the
        // forced path.
        if (CtaUtil.needShowCtaDialog(application)) {
            return;
        }
        AssistantLog.debug(TAG, "pullCardConfigIfNeed force:" + ignoreTimeConstraint);
        CardConfigBean cardsConfig = cardStore.getConfigSupportCards();
        boolean isStale = isCardConfigStale(cardsConfig);
        // isAppUpgraded saves the new version as a side effect, so a second call would return
        // false. It is evaluated once here and the result is reused.
        boolean isAppUpgraded = isAppUpgraded();

        // If several or all cards were closed after crashes and config was not pulled within 24 hours,
        // refresh to check if they can be opened
        boolean shouldForceRefresh = shouldForceRefresh(cardsConfig);
        if (isAppUpgraded) {
            // Passing true lets clearAppCrashInfo restore the assistant switches if the crash
            // handling had turned them off.
            crashSettings.clearAppCrashInfo(true);
        }
        if (ignoreTimeConstraint || cardsConfig == null
                || isStale || isAppUpgraded || shouldForceRefresh) {
            RequestManager2.getInstance(application).getCardConfigList(
                    WorkerScheduler.cards, new ResponseCallback<List<CardConfigItem>>() {
                        @Override
                        public void onSuccess(int sessionId, List<CardConfigItem> data) {
                            if (data == null) return;
                            Reporter.report(TAG, ArrayUtil.joinCollection(data, null, null, ","));
                            // The cache is dropped before the new config is stored, so the
                            // getCardOrder call below rebuilds the order against the fresh
                            // supported-card list in keepConfiguredCards.
                            cardOrder = null;
                            cardStore.setCardsConfig(data);
                            getCardOrder();
                            // Uses the value captured before the request. The crash flags are
                            // cleared only after a successful forced fetch, so a failed request
                            // leaves them set.
                            if (shouldForceRefresh) {
                                crashSettings.clearAppCrashInfo(false);
                            }
                        }

                        @Override
                        public void onError(int sessionId, Exception e) {
                            Log.d(TAG, "pullCardConfigIfNeed onFailed");
                        }
                    });
        }
    }

    /**
     * Check if the card configuration is old and needs to be refreshed (older than 10 hours).
     * A null card config also counts as stale.
     */
    private boolean isCardConfigStale(CardConfigBean cardsConfig) {
        // 36,000,000 ms is 10 hours. Math.abs also treats a clock moved backwards as age. Example:
        // a config updated 11 hours ago gives 39,600,000, which is at least 36,000,000, so it is
        // stale.
        return cardsConfig == null
                || Math.abs(System.currentTimeMillis() - cardsConfig.getUpdateTime()) >= 36000000L;
    }

    /**
     * If several or all cards were closed after crashes and last refresh is older than 24 hours,
     * it should be refreshed to check if they can be opened. A null card config also needs a refresh.
     */
    private boolean shouldForceRefresh(CardConfigBean cardsConfig) {
        // Because && binds tighter than ||, a null config is enough on its own. Otherwise the
        // config must be at least 86,400,000 ms (24 hours) old and a crash-close flag must be set.
        // Example: a config 30 hours old with neither flag set returns false.
        return cardsConfig == null
                || Math.abs(System.currentTimeMillis() - cardsConfig.getUpdateTime()) >= 86400000L
                && (crashSettings.isSeveralCardsClosed() || crashSettings.isAllCardsClosed());
    }

    public boolean isAppUpgraded() {

        String oldVersion = cardStore.getLastAppVersion();
        String newVersion = String.valueOf(AppUtil.getAssistantVersionCode(application));
        try {
            // newVersion is never null, so a missing stored version (null) also counts as an
            // upgrade and is saved.
            if (!TextUtils.equals(newVersion, oldVersion)) {
                Log.i(TAG, "is app upgrade");
                cardStore.saveLastAppVersion(newVersion);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public void resetCardOrder() {
        cardOrder = null;
        getCardOrder();
    }

    /**
     * Turns on the switch of each given key and moves it into the enabled block. The first key
     * goes to the first disabled slot among the leading non-always positions; if there is none, it
     * goes to max(end − 1, 0). Each later key goes directly after the previous one. Example: [A
     * on, B off, C always] with B opened gives [A, C], end = 1, no disabled slot, index 0, so [B,
     * A, C].
     */
    public void openCardsAndSort(List<String> openCardKeys) {
        Log.i(TAG, "openCardAndSortKeyOrder cardKey:" + openCardKeys);
        if (openCardKeys == null || openCardKeys.size() == 0) {
            Log.d(TAG, "no need to open card");
            return;
        }
        // On a cache hit this is the cardOrder list itself, so the edits below also change the
        // cache before it is replaced at the end.
        List<String> sortKeyList = getCardOrder();
        boolean modified = false;
        FunSwitchSetting funSwitchSetting = ServiceLocator.getDataService().funSwitchSetting;
        int lastInsertIndex = -1;

        for (String cardKey : openCardKeys) {
            int originalIndex = -1;

            //从后向前找
            for (int i = sortKeyList.size() - 1; i >= 0; i--) {
                String sortKey = sortKeyList.get(i);
                if (TextUtils.equals(sortKey, cardKey)) {
                    originalIndex = i;
                    break;
                }
            }
            //服务器已关闭
            if (originalIndex == -1) {
                // Keys absent from the current order are skipped, and their switch is left as it
                // was.
                Log.i(TAG, "key:" + cardKey + " is server closed");
                continue;
            }
            funSwitchSetting.setEnabled(cardKey, true);
            sortKeyList.remove(originalIndex);
            int newIndex;
            if (lastInsertIndex == -1) {//找到被选卡的位置
                //插到alaways前面
                int alwaysOpenCount = 0;
                for (String sortKey : sortKeyList) {
                    if (funSwitchSetting.isAlwaysEnabled(sortKey)) {
                        alwaysOpenCount++;
                    }
                }
                // The number of positions that are not always-enabled. Only that many leading
                // positions are scanned for a disabled card.
                int swiCardEnd = sortKeyList.size() - alwaysOpenCount;
                for (int i = 0; i < swiCardEnd; i++) {
                    if (!funSwitchSetting.isEnabled(sortKeyList.get(i))) {
                        lastInsertIndex = i;
                        break;
                    }
                }
                if (lastInsertIndex == -1) {//找不到则插到最后一个非alaways卡片之前
                    lastInsertIndex = Math.max(swiCardEnd - 1, 0);
                }
                newIndex = lastInsertIndex;
            } else {
                // Later keys are placed right after the previous insertion, which keeps the order
                // of openCardKeys.
                lastInsertIndex++;
                newIndex = lastInsertIndex;
            }
            Log.i(TAG, "insertKey pos:" + newIndex);
            sortKeyList.add(newIndex, cardKey);//放在要开启卡片后面
            modified = true;
        }

        if (modified) {
            // Persisted with sync, and the cache is replaced by a copy of the edited list.
            saveCardOrder(sortKeyList);
            cardOrder = new ArrayList<>(sortKeyList);
        }
    }

    /**
     * Returns the cache while isCardOrderValid accepts it. Otherwise it rebuilds: the stored order
     * merged with the defaults (and later resorted), or the default order; hot news moved last;
     * the limited-device removals; then the filters. After a rebuild the caller gets a list
     * separate from the cache.
     */
    public synchronized List<String> getCardOrder() {
        // An invalid cache also sets the need-sort flag, so the rebuild below resorts the stored
        // order.
        if (cardOrder != null && isCardOrderValid()) {
            return cardOrder;
        }

        List<String> cardList = cardStore.getCardOrder();
        List<String> result = new ArrayList<>();
        boolean needResort = false;
        if (cardList != null && cardList.size() > 0) {
            Log.d(TAG, "keyList from sp");
            result.addAll(cardList);
            // Only a stored order is resorted. The default order is used exactly as
            // SettingItem.cards lists it.
            needResort = true;
            result = mergeWithDefaults(result);
            Log.i(TAG, "card orders adjust");
        } else {
            Log.d(TAG, "keyList is null");
            for (int i = 0; i < SettingItem.cards.length; i++) {
                result.add(SettingItem.cards[i].key);
            }
        }
        //热点卡置于末尾
        if (result.contains("key_hot_news")) {
            result.remove("key_hot_news");
            result.add("key_hot_news");
        }

        if(FunSwitchSetting.isLimitedDevice() && result.contains("key_migu_video")){
            //屏蔽咪咕视频卡
            result.remove("key_migu_video");
        }

        //屏蔽推荐应用卡片
        if (FunSwitchSetting.isLimitedDevice()) {
            Log.i(TAG, "close recommend app card");
            if (result.contains("key_app_recommend")) {
                result.remove("key_app_recommend");
            }
        }

        if (needResort) {
            // Runs before filterCards, so the saved order still holds cards that the filters later
            // drop.
            resortCardKeys(result);
        }
        filterCards(result);
        // The cache is a copy, so later changes to the returned list do not reach it.
        cardOrder = new ArrayList<>(result);
        return result;
    }

    /**
     * Runs only when the need-sort flag is set, and clears the flag first. It splits the keys in a
     * stable way: enabled non-always keys first, then disabled keys, then always-enabled keys, and
     * saves the result. Example: [X off, Y on, Z always, W on] becomes [Y, W, X, Z].
     */
    private void resortCardKeys(List<String> sortKeyList) {
        if (cardStore.isNeedSortKeyOrder()) {
            Log.d(TAG, "resort key order");
            cardStore.setNeedSortKeyOrder(false);
            List<String> swiKeyList = new ArrayList<>();
            List<String> nextKeyList = new ArrayList<>();
            List<String> alwaysOpenKeys = new ArrayList<>();
            FunSwitchSetting funSwitchSetting = ServiceLocator.getDataService().funSwitchSetting;
            for (String key : sortKeyList) {
                if (funSwitchSetting.isAlwaysEnabled(key)) {
                    alwaysOpenKeys.add(key);
                } else if (funSwitchSetting.isEnabled(key)) {
                    swiKeyList.add(key);
                } else {
                    nextKeyList.add(key);
                }
                // A change time is stamped for every key, including keys that did not move.
                PreferenceSyncManager.getInstance(application).saveChangeTime(key, System.currentTimeMillis());
            }

            sortKeyList.clear();
            sortKeyList.addAll(swiKeyList);
            sortKeyList.addAll(nextKeyList);
            sortKeyList.addAll(alwaysOpenKeys);
            saveCardOrder(sortKeyList);
        }
    }

    /**
     * The order is valid when no enabled non-always key comes after the first key that is neither
     * always-enabled nor enabled. Always-enabled keys may sit anywhere after it. Example: [A on, B
     * off, C on] stops at pos 1, then finds C, so it is invalid. The caller guarantees that
     * cardOrder is non-null.
     */
    private boolean isCardOrderValid() {
        List<String> keyList = cardOrder;
        FunSwitchSetting funSwitchSetting = ServiceLocator.getDataService().funSwitchSetting;
        int pos = 0;
        for (String key : keyList) {
            if (funSwitchSetting.isAlwaysEnabled(key) || funSwitchSetting.isEnabled(key)) {
                pos++;
            } else {
                break;
            }
        }
        for (int i = pos; i < keyList.size(); i++) {
            String key = keyList.get(i);
            if (!funSwitchSetting.isAlwaysEnabled(key) && funSwitchSetting.isEnabled(key)) {
                cardStore.setNeedSortKeyOrder(true);
                Log.i(TAG, "isCardOrder error");
                return false;
            }
        }
        return true;
    }

    public void saveCardOrder(List<String> keyList) {
        cardStore.saveCardOrderAndSync(keyList);
    }

    /**
     * Uses the cache without checking it, and rebuilds only when it is null. Returns -1 and logs
     * an error when the key is absent or the list is empty.
     */
    public int indexOfCard(String key) {
        List<String> sortKeyList = cardOrder;
        if (sortKeyList == null) {
            Log.i(TAG, "getActiveCard keys");
            sortKeyList = getCardOrder();
        }

        int index = -1;
        if (sortKeyList.size() > 0) {
            index = sortKeyList.indexOf(key);
            if (index != -1) {
                AssistantLog.debug(TAG, "indexOfKey index = " + index + ", key = " + key);
                return index;
            }
        }
        Log.e(TAG, "Error! " + "indexOfKey index = " + index + ", key = " + key);
        return index;
    }

    /**
     * Adds each default key missing from the stored list. Fixed items are appended; other items
     * are inserted at their default index, capped at the current size. Example: with stored [a,
     * b], a missing default at index 5 goes to index 2 (the end), and one at index 0 goes to the
     * front.
     */
    private static List<String> mergeWithDefaults(List<String> keyList) {
        List<String> merged = new ArrayList<>(keyList);
        for (int i = 0; i < SettingItem.cards.length; i++) {
            SettingItem card = SettingItem.cards[i];
            if (!keyList.contains(card.key)) {
                if (card.isFixedItem) {
                    merged.add(card.key);
                } else {
                    int maxIndex = Math.min(i, merged.size());
                    merged.add(maxIndex, card.key);
                }
            }
        }
        return merged;
    }

    /**
     * Each filter edits the list in place. The crash filter runs last, so the all-closed state
     * empties the list whatever the earlier filters kept.
     */
    private void filterCards(List<String> keyList) {
        keepConfiguredCards(keyList);
        removeHiddenCards(keyList);
        removeSportCardIfNoPedometer(keyList);
        removeDataPlanCardIfOld(keyList);
        removeCalendarCardIfOld(keyList);
        removeMzBookCard(keyList);
        removeStockCardIfOld(keyList);
        removeBehaviorCardByVersion(keyList);
        applyCrashFilter(keyList);
    }

    private void applyCrashFilter(List<String> keyList) {
        // With all cards closed the list becomes empty, and getCardOrder caches that empty order.
        if (crashSettings.isAllCardsClosed()) {
            keyList.clear();
        } else if (crashSettings.isSeveralCardsClosed()) {
            Iterator<String> iter = keyList.iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                if (FunSwitchSetting.hotCardKeys.contains(key)) {
                    iter.remove();
                }
            }
        }
    }

    private void removeHiddenCards(List<String> keyList) {
        // Ticket card keys are removed only in MzFeatures.liteMode.
        if (!MzFeatures.liteMode) {
            return;
        }
        Iterator<String> iter = keyList.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            if (FunSwitchSetting.ticketCardKeys.contains(key)) {
                iter.remove();
            }
        }
    }

    private void keepConfiguredCards(List<String> keyList) {
        CardConfigBean cardsConfig = cardStore.getConfigSupportCards();
        // With no config, or no supported list in it, every key is kept. Otherwise the supported
        // list works as an allowlist.
        if (cardsConfig == null) return;

        List<String> supportCards = cardsConfig.getConfig();
        if (supportCards == null) return;

        Iterator<String> iter = keyList.iterator();
        while (iter.hasNext()) {
            if (!supportCards.contains(iter.next())) {
                iter.remove();
            }
        }
    }

    private void removeSportCardIfNoPedometer(List<String> keyList) {
        // Removed when the pedometer is unsupported or the pedometer package is not installed. The
        // loop stops at the first match.
        if (!PedometerHelper.isPedometerSupported(application)
                || !AppUtil.isAppExist(application, "com.meizu.net.pedometer")) {
            Iterator<String> iter = keyList.iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                if (TextUtils.equals(key, "key_common_sport")) {
                    iter.remove();
                    break;
                }
            }
        }
    }

    private void removeCalendarCardIfOld(List<String> keyList) {
        if (AppUtil.getAppVersionCode(application,
                "com.android.calendar") < 7000005) {
            Iterator<String> iter = keyList.iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                if (TextUtils.equals(key, "key_common_calendar")) {
                    iter.remove();
                    break;
                }
            }
        }
    }

    private void removeBehaviorCardByVersion(List<String> keyList) {
        int version = AppUtil.getAppVersionCode(application, "com.meizu.alphame");
        // Below 2000000 all suggestion keys are removed. From 2000000 to 2001999 only key_behavior
        // is removed. From 2002000 up nothing is removed. Example: 2001500 removes only
        // key_behavior.
        if (version < 2000000) {
            Iterator<String> iter = keyList.iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                if (FunSwitchSetting.suggestionCardKeys.contains(key)) {
                    iter.remove();
                }
            }
        }
        if (version >= 2000000 && version < 2002000) {
            Iterator<String> iter = keyList.iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                if (TextUtils.equals(key, "key_behavior")) {
                    iter.remove();
                    break;
                }
            }
        }
    }

    private void removeDataPlanCardIfOld(List<String> keyList) {
        if (AppUtil.getAppVersionCode(application,
                "com.meizu.safe") < 5000080) {
            Iterator<String> iter = keyList.iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                if (TextUtils.equals(key, "key_common_data_plan")) {
                    iter.remove();
                    break;
                }
            }
        }
    }

    private void removeMzBookCard(List<String> keyList) {
        // Removed when the MzFeatures flag checked here is set or when AppUtil.supportsRecordQuery
        // returns false.
        if (MzFeatures.noFlymeVersion
                || !AppUtil.supportsRecordQuery(application)) {
            Iterator<String> iter = keyList.iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                if (TextUtils.equals(key, "key_new_mz_book")) {
                    iter.remove();
                    Log.i(TAG, "not support new mz_book card");
                    break;
                }
            }
        }
    }

    private void removeStockCardIfOld(List<String> keyList) {
        Iterator<String> iterator = keyList.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if(!TextUtils.equals(key, "key_stock_card")){
                continue;
            }
            // The platform version is read only when the stock card is present. The removal is
            // reported, and the loop stops at the first stock key whether or not it was removed.
            int platformVersion = PlatformUtils.getPlatformVersion(application);
            if (platformVersion < 1050) {
                Reporter.report(TAG, "remove stock card platformVersion:" + platformVersion);
                iterator.remove();
            }
            break;
        }
    }
}
