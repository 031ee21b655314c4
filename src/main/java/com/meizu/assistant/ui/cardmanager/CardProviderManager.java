/*
 * Keeps the single registry of card providers and the cards they publish, and relays every card
 * change to the host processes that display them. Providers are created, destroyed or recreated
 * from the configuration list when settings, packages, consent or the device configuration change,
 * and each keeps its cards in a list keyed by provider. Host lifecycle calls decide which hosts
 * receive card traffic (ready hosts) and when providers are started and polled (entered hosts).
 * Broadcasts and listener callbacks are posted onto the card worker thread, and card edits
 * arriving from other threads are posted there too, so the maps and lists are meant to be touched
 * from that thread. Card ids come from a counter that is persisted in blocks so ids keep rising
 * across process restarts.
 */
package com.meizu.assistant.ui.cardmanager;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.WorkerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.widget.RemoteViews;

import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.api.manager.LocalDataManager;
import com.meizu.assistant.api.manager.SuggestionManager;
import com.meizu.assistant.api.settings.FunSwitchSetting;
import com.meizu.assistant.api.settings.TimeEventTrigger;
import com.meizu.assistant.remote.CardAidlInfo;
import com.meizu.assistant.remote.CardPageState;
import com.meizu.assistant.remote.CardState;
import com.meizu.assistant.remote.NativeCallback;
import com.meizu.assistant.remote.PopupMenuParams;
import com.meizu.assistant.remote.util.RemoteImageUtils;
import com.meizu.assistant.service.util.CtaUtil;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.DateUtil;
import com.meizu.assistant.tools.DoubleList;
import com.meizu.assistant.tools.ImageLoader;
import com.meizu.assistant.tools.IntList;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.tools.SharedPreferencesUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.card.CardCommon;
import com.meizu.assistant.ui.card2.CardControlManager;
import com.meizu.assistant.ui.module.ProviderRank;
import com.meizu.flyme.sdk.SdkContextHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

import rx.Observable;
import rx.functions.Action1;

/**
 * Process-wide singleton created through getInstance; the constructor already registers receivers
 * and pushes the card config, so nothing else needs to run before host callbacks arrive.
 */
public final class CardProviderManager {
    private static final String TAG = "CardProviderManager";
    private static final String PREF_CARDMANAGER_CARD_ID = "cardmanager_card_id";
    /**
     * Upper bound (exclusive) of the random value placed above the low 20 bits of the default
     * start id.
     */
    private static final int CARD_ID_RAND_COUNT = 128;
    private static final int CARD_ID_PER_MILLIS_COUNT = 10;
    /**
     * The persisted id is rewritten once the counter has moved more than this many ids past it; it
     * must stay below the 300 added at startup so restarted ids never repeat used ones.
     */
    private static final int CARD_SAVE_INTERVAL_IN_CARD_ID_COUNT = 250;
    /**
     * Last id handed out; incremented atomically in addCard so ids can be returned from any
     * thread.
     */
    private static final AtomicLong cardIdCounter = new AtomicLong();
    /**
     * Highest id value written to preferences, used to decide when to persist again.
     */
    private static final AtomicLong savedCardId = new AtomicLong();
    /**
     * Window in milliseconds after a host resume in which a daily activity report is ignored.
     */
    private static final int DETECT_CARD_INDEX_UPDATE_TIME_DELTA = 1500;
    private static CardProviderManager instance;
    private final Application application;
    private final SharedPreferences prefs;
    /**
     * Cards per live provider; a provider is a key here only between createProvider and
     * destroyProvider.
     */
    private final Map<CardProvider, List<CardEntry>> providerCards = new ArrayMap<>();
    /**
     * Pending image loads keyed by the uri string given to loadImage; entries leave when the load
     * reports back or is cancelled.
     */
    private final Map<String, ImageLoader> imageLoaders = new ArrayMap<>();
    private final BinderDeathRegistry<NativeCallback> hostRegistry = new BinderDeathRegistry<>();
    private final Context hostContext;
    /**
     * Hosts currently showing the card page; the change from empty to non-empty starts providers
     * and the change back stops the time tick.
     */
    private final List<String> enteredHosts = new ArrayList<>();
    /**
     * Hosts that have called onHostCreate and already got the full card list; card changes are
     * pushed only to these.
     */
    private final List<String> readyHosts = new ArrayList<>();
    private final CardPageState pageState = new CardPageState();
    private final TimeEventTrigger assistantApi;
    private boolean started;
    private boolean pageVisible;
    /**
     * Wall-clock time of the last provider poll (onStop round), used to poll again on page entry
     * after a minute.
     */
    private long lastRefreshTime;
    /**
     * Time of the last full reorder; cards whose sortTime falls after it trigger another reorder
     * on page entry.
     */
    private long lastReorderTime;
    private CardState cardData;
    private final Configuration lastConfiguration;
    /**
     * Day key from currentDayKey, compared on the day-changed broadcast so providers get
     * onDataChanged once per calendar day.
     */
    private int dayKey;
    /**
     * Wall-clock time of the last host resume, used to tell a page entry or daily report that came
     * with the resume itself.
     */
    private long lastResumeTime = 0;
    private boolean recentTaskActive;
    /**
     * Handles settings, time and day broadcasts; the work is moved to the card thread so it does
     * not race card edits.
     */
    private final BroadcastReceiver configChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            RxJavaUtil.postRunOnCardThread(new Action1<Integer>() {
                @Override
                public void call(Integer result) {
                    handleBroadcast(intent);
                }
            });
        }
    };
    /**
     * Package change notices arrive on the listener's thread and are posted to the card thread
     * before the provider list is touched.
     */
    private final SuggestionManager.SuggestionCallback packageChangeListener = new SuggestionManager.SuggestionCallback() {
        @Override
        public void onSuggestion(final String pkg, String msg, int type) {
            RxJavaUtil.postRunOnCardThread(new Action1<Integer>() {
                @Override
                public void call(Integer result) {
                    handlePackageChange(pkg);
                }
            });
        }
    };
    /**
     * Registered only while some host has entered the card page, so providers are polled each
     * minute only while visible.
     */
    private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            RxJavaUtil.postRunOnCardThread(new Action1<Integer>() {
                @Override
                public void call(Integer result) {
                    onTimeTick(intent);
                }
            });
        }
    };


    @SuppressLint("CommitPrefEdits")
    private CardProviderManager(Application app) {
        Log.d(TAG, "init() start");
        final long ctime = SystemClock.elapsedRealtime();
        application = app;
        lastConfiguration = new Configuration(app.getResources().getConfiguration());
        assistantApi = ServiceLocator.getMessageService();
        hostContext = SdkContextHelper.createContext(application, true, true);

        prefs = application.getSharedPreferences("CardProviderManager", Context.MODE_PRIVATE);
        // Starts from the persisted id, or a randomised default on first run, then reserves 300
        // ids ahead and writes that back before any card is made.
        savedCardId.set(prefs.getLong(PREF_CARDMANAGER_CARD_ID, makeDefaultStartCardId()));
        SharedPreferencesUtil.applyOrCommit(prefs.edit().
                putLong(PREF_CARDMANAGER_CARD_ID, savedCardId.addAndGet(300L)));
        // Counter begins at the reserved value; with saves every 250 ids, a restart always begins
        // above every id used before, e.g. saved 1000 lets ids reach at most 1250 before the next
        // save, and the next start is at least 1300.
        cardIdCounter.set(savedCardId.get());

        // With a null token the config goes out with no single host named, before any host has
        // registered.
        notifyHostCreated(null);
        registerReceivers();
        // When the consent dialog still has to be shown, providers that need consent are left out;
        // accepting it rebuilds the list, but only once startProviders has run.
        if (CtaUtil.needShowCtaDialog(application)) {
            CtaUtil.addListener(new CtaUtil.CtaCallback() {
                @Override
                public void onCtaAccepted() {
                    Log.i(TAG, "OnPermissionClickListener");
                    RxJavaUtil.postRunOnCardThread(new Action1<Integer>() {
                        @Override
                        public void call(Integer result) {
                            if (started) {
                                updateProviderList(false);
                            }
                        }
                    });
                }
            });
        }

        Log.d(TAG, "init() end. time = " + (SystemClock.elapsedRealtime() - ctime));
    }

    /**
     * Synchronized so concurrent first calls build only one instance; later calls ignore the
     * argument.
     */
    public static synchronized CardProviderManager getInstance(Application app) {
        if (instance == null) {
            instance = new CardProviderManager(app);
        }
        return instance;
    }

    private void registerReceivers() {
        IntentFilter cs = new IntentFilter("com.meizu.assistant.action.FUN_SWITCH_SETTING_CHANGED");
        cs.addAction("com.meizu.assistant.action.CARD_SETTING_ORDER_CHANGED");
        cs.addAction("com.meizu.assistant.action.CARD_SETTING_SERVER_CONFIG_KEY_CHANGED");
        // The same receiver is used for local-broadcast actions and for system time broadcasts,
        // which need separate registrations.
        LocalBroadcastManager.getInstance(application).registerReceiver(configChangeReceiver, cs);
        IntentFilter tc = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        tc.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        application.registerReceiver(configChangeReceiver, tc);
        IntentFilter day = new IntentFilter("com.meizu.assistant.action.DAY_CHANGED");
        day.addAction("com.meizu.assistant.action.HOUR_ELAPSED");
        LocalBroadcastManager.getInstance(application).registerReceiver(configChangeReceiver, day);
        ServiceLocator.getNotificationManager().addSuggestionListener(packageChangeListener);

        // Foreground task updates are moved onto the card worker before onTaskChanged reads and
        // writes its state.
        ServiceLocator.getReminderManager().requestStringArray(new LocalDataManager.StringArrayCallback() {
            @Override
            public void onStringArray(String[] result) {
                Observable.just(result).observeOn(WorkerScheduler.cards).subscribe(new Action1<String[]>() {
                    @Override
                    public void call(String[] result) {
                        onTaskChanged(result);
                    }
                });
            }
        });
    }

    /**
     * Idempotent: only the first call performs the full create pass that destroys any existing
     * providers and builds the list from the configs.
     */
    public void startProviders() {
        if (started) {
            return;
        }
        final long ctime = SystemClock.elapsedRealtime();
        started = true;
        updateProviderList(true);
        lastRefreshTime = System.currentTimeMillis();
        dayKey = currentDayKey();
        Log.d(TAG, "create card providers time = " + (SystemClock.elapsedRealtime() - ctime));
    }

    /**
     * Registering first lets the config push and the full card push that follow reach the new host
     * through the registry.
     */
    public final void onHostCreate(String hostToken, NativeCallback hostCallback, int pageId) {
        Log.d(TAG, "onHostCreate : " + hostToken);
        hostRegistry.register(hostCallback, hostToken, pageId);
        notifyHostCreated(hostToken);
        addReadyHost(hostToken);
    }

    /**
     * Removing the token from both lists stops further card traffic to it; the entered-host
     * teardown in onCardPageLeave is not run here.
     */
    public final void onHostDestroy(String hostToken, NativeCallback hostCallback) {
        Log.d(TAG, "onHostDestroy : " + hostToken);
        readyHosts.remove(hostToken);
        enteredHosts.remove(hostToken);
        hostRegistry.unregister(hostCallback);
    }

    public final void onHostResume(String hostToken, boolean isHotSeatChanged) {
        Log.d(TAG, "onHostResume : " + hostToken + ",inNegativeScreen:" + isHotSeatChanged);
        lastResumeTime = System.currentTimeMillis();
    }

    public final void onHostPause(String hostToken) {
        Log.d(TAG, "onHostPause : " + hostToken);
    }

    private void notifyPageShown() {
        if (pageVisible) {
            assistantApi.checkAndTrigger();
        }
    }

    /**
     * Page state from the bundle backs isPageReady and isPageAtTop.
     */
    public final void onCardPageEnter(String hostToken, Bundle state) {
        Log.d(TAG, "onCardPageEnter : " + hostToken);
        pageVisible = true;
        pageState.restoreFromBundle(state);
        notifyPageShown();
        addEnteredHost(hostToken);
        // Cards whose sortTime passed since the last reorder may now rank differently, so all
        // scores are resent.
        if (hasCardInTimeRange(lastReorderTime, System.currentTimeMillis())) {
            Log.d(TAG, "onCardPageEnter reOrderAllCards");
            reOrderAllCards();
        }
        if (isLauncherHost(hostToken)) {
            UsageStatics.getInstance().onPageResume();
            UsageStatics.getInstance().onPageStart("page_personal_assistant");
            // An entry within 50 ms of the last resume is counted as a resume, not as a slide to
            // the page, so the slide report is skipped.
            if (Math.abs(System.currentTimeMillis() - lastResumeTime) < 50) {
                return;
            }
            UsageStatics.getInstance().reportSlideToNegativeScreen();
        }
    }

    public final void onCardPageLeave(String hostToken) {
        Log.d(TAG, "onCardPageLeave : " + hostToken);
        pageVisible = false;
        // Only the change from some entered host to none does the teardown; leaving while another
        // host is still on the page keeps the tick and providers running.
        boolean preHasEnteredHost = enteredHosts.size() > 0;
        enteredHosts.remove(hostToken);
        if (preHasEnteredHost && enteredHosts.size() <= 0) {
            application.unregisterReceiver(timeTickReceiver);
            for (CardProvider cardProvider : providerCards.keySet()) {
                cardProvider.onRefresh();
            }
            if (isLauncherHost(hostToken)) {
                UsageStatics.getInstance().onPagePause();
                UsageStatics.getInstance().onPageStop("page_personal_assistant");
            }
        }
    }

    /**
     * Duplicate tokens are ignored so a host gets the full card list once per create.
     */
    private void addReadyHost(String hostToken) {
        if (readyHosts.contains(hostToken)) {
            return;
        }
        Log.d(TAG, "addReadyHostToken");
        readyHosts.add(hostToken);
        pushAllCardsToHost(hostToken);
    }

    /**
     * Each call builds a new loader; the map keeps the first loader for a uri, so cancelImage
     * cancels that one while later duplicates still run.
     */
    public void loadImage(final String imageId, String uri, boolean blur,
            boolean circleStyle, float radius) {
        ImageLoader.ImageCallback callback = new ImageLoader.ImageCallback() {
            @Override
            public void onImageLoaded(Uri uri, Drawable resource, boolean immediate) {
                // The finished loader is dropped from the map by the uri string the loader
                // reports; a null uri removes nothing and sends nothing.
                imageLoaders.remove(uri != null ? uri.toString() : null);
                if (uri != null) {
                    // Non-bitmap drawables are forwarded as a null bitmap.
                    Bitmap bmp = resource instanceof BitmapDrawable ?
                            ((BitmapDrawable) resource).getBitmap() : null;
                    HostBridge.onRemoteImageFetched2(hostRegistry, imageId,
                            uri.toString(), bmp, immediate);
                }
            }
        };
        Uri source = Uri.parse(uri);
        ImageLoader loader = new ImageLoader(application, source, callback);
        if (!imageLoaders.containsKey(uri)) {
            imageLoaders.put(uri, loader);
        }
        loader.setForceBitmap(true);
        loader.setBlur(blur);
        loader.setRoundCorners(circleStyle);
        loader.setCornerRadius(radius);
        loader.load();
    }

    public void cancelImage(String imageId, String uri) {
        if (imageLoaders.containsKey(uri)) {
            ImageLoader loader = imageLoaders.remove(uri);
            loader.cancel();
        }
    }

    /**
     * The provider's visibility is changed only while it is resumed; the exposure statistic is
     * recorded for every visible report of a known card.
     */
    public void exposeCard(String hostToken, int cardId, boolean isVisible) {
        CardEntry selectedCard = findCardById(cardId);
        if (selectedCard != null) {
            String providerName = selectedCard.providerName;
            CardProvider provider = findProviderByName(providerName);
            Log.d(TAG, "exposeCard : " + hostToken + ", providerName = " + providerName
                    + ",isVisible:" + isVisible);
            if (provider != null && provider.isResumed()) {
                provider.setVisible(isVisible);
            }
        }
        if (selectedCard != null && isVisible) {
            UsageStatics.getInstance().exposeCard(selectedCard.providerName);
        }
    }

    /**
     * Entry point for service intents; unknown or action-less intents are ignored.
     */
    @WorkerThread
    public void handleIntent(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            AssistantLog.debug(TAG, "intent:" + intent.getAction());
            String action = intent.getAction();
            switch (action) {
                case "com.meizu.assistant.action.POPUP_MENU_CLICKED":
                    handleCardMenuClick(intent);
                    break;
                case "com.meizu.assistant.action.DAILY_ACTIVITY_REPORT":
                    reportDailyActivity();
                    break;
                case "com.meizu.assistant.action.QUICK_APP_ITEM_CLICK":
                    handleQuickAppClick(intent);
                default:
                    break;
            }
        }
    }

    private void handleQuickAppClick(Intent intent) {
        String itemName = intent.getStringExtra("appName");
        int position = intent.getIntExtra("type", 0);
        UsageStatics.getInstance().reportQuickAppClick(itemName, position);
    }

    /**
     * Refreshes only the two switch flags in the existing card config and resends it; nothing is
     * sent before the config has been built.
     */
    private void updateCardData() {
        if (cardData != null) {
            FunSwitchSetting settings = ServiceLocator.getDataService().funSwitchSetting;
            cardData.newsCardOpened = settings.isHotNewsEnabled();
            cardData.isMiniAppCardOpened = settings.isMiniAppCardEnabled();
            HostBridge.setConfig2(hostRegistry, null, cardData);
        }
    }

    /**
     * A report arriving within 1500 ms of a host resume is dropped, e.g. resume at 10,000 and
     * report at 11,200 is skipped, report at 11,600 is counted.
     */
    private void reportDailyActivity() {
        if (Math.abs(System.currentTimeMillis() - lastResumeTime)
                < DETECT_CARD_INDEX_UPDATE_TIME_DELTA) {
            return;
        }
        UsageStatics.getInstance().reportEffectiveDailyActivity();
    }

    /**
     * Rebuilds and resends the card config, then recreates every provider whose
     * isConfigChangeRelevant check returns false; those that return true keep running.
     */
    public void onConfigurationChanged(Configuration configuration) {
        if (configuration == null) {
            return;
        }
        updateConfigForConfigurationChanged();
        final List<CardProvider> wantDestroyList = new ArrayList<>();
        // The diff is taken against the previous configuration, so it must be computed before
        // lastConfiguration is overwritten below.
        int diff = configuration.diff(lastConfiguration);
        Log.w(TAG, "onConfigurationChanged diff = " + diff);
        for (CardProvider cardProvider : providerCards.keySet()) {
            if (cardProvider.isConfigChangeRelevant(lastConfiguration, configuration, diff)) {
                continue;
            }
            wantDestroyList.add(cardProvider);
        }

        lastConfiguration.setTo(configuration);

        for (CardProvider provider : wantDestroyList) {
            Log.w(TAG, "onConfigurationChanged new create provider = "
                    + provider.getClass().getName());
            destroyProvider(provider);
            // A fresh instance of the same class replaces the old one, and is started at once if a
            // host is on the page.
            createProvider(provider.getClass(), enteredHosts.size() > 0);
        }
    }

    /**
     * Adds the host once; the start work below runs only on the change from no entered host to
     * one.
     */
    private void addEnteredHost(String hostToken) {
        boolean preHasEnteredHost = enteredHosts.size() > 0;
        if (!enteredHosts.contains(hostToken)) {
            enteredHosts.add(hostToken);
        }
        if (!preHasEnteredHost && enteredHosts.size() > 0) {
            Log.d(TAG, "addEnteredHostToken hostToken:" + hostToken);
            for (CardProvider provider : providerCards.keySet()) {
                // Each provider's onStart is guarded separately so one failure does not keep the
                // others from starting.
                try {
                    provider.onStart();
                } catch (Exception e) {
                    Log.w(TAG, "onEnterPage error. ", e);
                }
            }
            IntentFilter timeTickFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
            application.registerReceiver(timeTickReceiver, timeTickFilter);
            // Providers are polled on entry only if a minute has passed since the last poll by
            // entry or time tick.
            if (Math.abs(System.currentTimeMillis() - lastRefreshTime) >= 60 * 1000) {
                lastRefreshTime = System.currentTimeMillis();
                for (CardProvider provider : providerCards.keySet()) {
                    provider.onStop();
                }
            }
            UsageStatics.getInstance().reportStatesIfNeed();
        } else {
            Log.i(TAG,"preHasEnteredHost:" + preHasEnteredHost + ",hostList:"
                    + ArrayUtil.joinCollection(enteredHosts));
        }
    }

    /**
     * Instantiates through the no-argument constructor; the provider gets an empty card list
     * before create2 so cards it adds during creation are stored. Any exception is logged and the
     * provider is skipped.
     */
    private void createProvider(Class<? extends CardProvider> theClass, boolean enteredHost) {
        final long ctime = SystemClock.elapsedRealtime();
        try {
            final CardProvider provider = theClass.newInstance();
            provider.attach(application, this);
            if (provider instanceof ThirdCardProvider) {
                // Third-party providers get the settings from their configuration entry, or null
                // when none matches the class name.
                CardProviderConfig config = CardProviderConfig.findByClassName(theClass.getName());
                ((ThirdCardProvider) provider).setConfig(config != null ? config.settings : null);
            }
            providerCards.put(provider, new ArrayList<CardEntry>());
            provider.create2(application);
            if (enteredHost) {
                provider.onStart();
            }
        } catch (Exception e) {
            Log.w(TAG, "", e);
        }
        Log.d(TAG, "createProvider : " + theClass + ", time = " //NON-NLS
                + (SystemClock.elapsedRealtime() - ctime));
    }

    /**
     * The map entry is removed first, so any removeCard or removeProviderCards run afterwards
     * finds no list and only notifies the hosts.
     */
    private void destroyProvider(CardProvider provider) {
        Log.d(TAG, "destroyProvider : " + provider);
        providerCards.remove(provider);

        provider.removeAllCards();
        try {
            provider.destroy();
        } catch (Exception e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * With isCreate every existing provider is destroyed and every available config recreated;
     * otherwise only providers whose availability changed are created or destroyed.
     */
    private synchronized void updateProviderList(boolean isCreate) {
        Log.d(TAG, "updateCardProviderList clearAll:" + isCreate);
        final List<Class> appliedProviders = new ArrayList<>();
        final List<CardProvider> wantDestroyList = new ArrayList<>();
        if (isCreate) {
            wantDestroyList.addAll(providerCards.keySet());
        }
        final long ctime = SystemClock.elapsedRealtime();
        List<String> cardOrder = CardControlManager.getInstance(application).getCardOrder();
        ArrayMap<String, Integer> availableServices = new ArrayMap<>();
        final boolean ctaAccepted = !CtaUtil.needShowCtaDialog(application);
        for (CardProviderConfig config : CardProviderConfig.configs) {
            SystemClock.elapsedRealtime();
            // A config is available when consent was given or its priority is 1, its settings key
            // is empty or present in the card order, and its availability check passes.
            boolean availability = (ctaAccepted || config.priority == 1)
                    && (TextUtils.isEmpty(config.settingsKey) || cardOrder.contains(config.settingsKey))
                    && CardProviderConfig.isAvailable(application, config, availableServices);
            CardProvider matchingProvider = null;
            // In create mode no match is searched, so every available config goes to the create
            // list.
            if (!isCreate) {
                for (final CardProvider wantDestroyProvider : providerCards.keySet()) {
                    if (wantDestroyProvider.getClass() == config.providerClass) {
                        matchingProvider = wantDestroyProvider;
                        break;
                    }
                }
            }
            if (availability && matchingProvider == null) {
                appliedProviders.add(config.providerClass);
            } else if (!availability && matchingProvider != null) {
                wantDestroyList.add(matchingProvider);
            }

            SystemClock.elapsedRealtime();
        }
        Log.d(TAG, "statics opened providers count = " + CardProviderConfig.configs.length + ", time = "
                + (SystemClock.elapsedRealtime() - ctime));

        for (CardProvider provider : wantDestroyList) {
            destroyProvider(provider);
        }

        final long todayEnd = DateUtil.endOfToday();
        final long now = System.currentTimeMillis();

        // New providers are created in rank order; with sortKey 0 each rank is just its order
        // index times 2^48, so lower indexes sort by that value.
        List<ProviderRank> ranks = new ArrayList<>();
        for (Class clazz : appliedProviders) {
            ranks.add(new ProviderRank(clazz, computeCardScore(clazz.getName(),
                    0, 0 , now, todayEnd)));
        }
        Collections.sort(ranks);

        for (ProviderRank rank : ranks) {
            createProvider(rank.providerClass, enteredHosts.size() > 0);
        }
    }

    /**
     * Random value below 128 shifted past the low 20 bits; e.g. random 3 and elapsed 123,456,789
     * ms give 3 << 20 = 3,145,728 plus (1,234,567 mod 1,048,576) = 185,991, totalling 3,331,719.
     */
    private static long makeDefaultStartCardId() {
        long startTime = new Random(System.currentTimeMillis()).nextInt(CARD_ID_RAND_COUNT) <<
                (CARD_ID_PER_MILLIS_COUNT + 10); // random high bits, elapsed time in the low 20 bits
        startTime += SystemClock.elapsedRealtime() / 100 % (1 << ((CARD_ID_PER_MILLIS_COUNT + 10)));
        Log.d(TAG, "makeDefaultStartCardId = " + startTime); //NON-NLS
        return startTime;
    }

    private CardEntry findCard(CardProvider provider, int cardId) {
        List<CardEntry> cards = providerCards.get(provider);
        if (cards != null) {
            for (CardEntry card : cards) {
                if (card.cardId == cardId) {
                    return card;
                }
            }
        }
        return null;
    }

    /**
     * Searches every provider's list; the first entry with a matching id wins.
     */
    private CardEntry findCardById(int cardId) {
        for (final List<CardEntry> cardEntryList : providerCards.values()) {
            if (cardEntryList != null && cardEntryList.size() > 0) {
                for (final CardEntry cardEntry : cardEntryList) {
                    if (cardEntry != null && cardEntry.cardId == cardId) {
                        return cardEntry;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Matches on the fully qualified class name, the same string stored in each card's
     * providerName.
     */
    private CardProvider findProviderByName(String providerName) {
        for (CardProvider provider : providerCards.keySet()) {
            if (provider.getClass().getName().equals(providerName)) {
                return provider;
            }
        }
        return null;
    }

    /**
     * Routes a popup-menu action to the provider named in the extras; the data id defaults to 0
     * when absent.
     */
    private void handleCardMenuClick(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        final String action = intent.getAction();
        String providerName = intent.getStringExtra("assistant_extra.CARD_PROVIDER_NAME");
        long dataId = intent.getLongExtra("assistant_extra.CARD_DATA_ID", 0);
        String tableUri = intent.getStringExtra("assistant_extra.CARD_DB_TABLE_URI");
        AssistantLog.debug(TAG, "action : " + action + "\nproviderName" + providerName
                + "\ndataId : " + dataId + "\ntableUri : " + tableUri);
        CardProvider provider = findProviderByName(providerName);
        if (provider == null) {
            Log.e(TAG, "onCardMenuClick provider is null, providerName = " + providerName);
        } else {
            provider.onCardAction(action, tableUri, dataId, intent);
        }
    }

    /**
     * Only these three packages affect provider availability; the card order is reset before the
     * list is rebuilt so the availability test reads the new order.
     */
    private void handlePackageChange(String pkg) {
        switch (pkg) {
            case "com.android.calendar":
            case "com.meizu.media.ebook":
            case "com.meizu.net.pedometer":
                Log.d(TAG, "handlePackageChange pkg:" + pkg);
                if (started) {
                    CardControlManager.getInstance(application).resetCardOrder();
                    updateProviderList(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Settings changes rebuild the provider list; order changes only resend scores; a server key
     * change does both, but only after startProviders.
     */
    private void handleBroadcast(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            AssistantLog.debug(TAG, "onReceiveIntent:" + intent.getAction());
            switch (intent.getAction()) {
                case "com.meizu.assistant.action.FUN_SWITCH_SETTING_CHANGED":
                    String key = intent.getStringExtra("assistant_extra.SETTING_KEY");
                    // A null key means the change is not tied to one switch, so the config flags
                    // are refreshed as for the two news and mini-app keys.
                    if (key == null || "key_hot_news".equals(key) || "key_mini_app_card".equals(key)) {
                        updateCardData();
                    }
                    if (started) {
                        updateProviderList(false);
                    }
                    break;
                case "com.meizu.assistant.action.CARD_SETTING_ORDER_CHANGED":
                    CardControlManager.getInstance(application).resetCardOrder();
                    reOrderAllCards();
                    break;
                case "com.meizu.assistant.action.CARD_SETTING_SERVER_CONFIG_KEY_CHANGED":
                    CardControlManager.getInstance(application).resetCardOrder();
                    if (started) {
                        updateProviderList(false);
                        reOrderAllCards();
                    }
                    break;
                case Intent.ACTION_TIMEZONE_CHANGED:
                    for (CardProvider provider : providerCards.keySet()) {
                        provider.onClick2();
                    }
                    break;
                // The reorder runs on every day broadcast, while providers get onDataChanged only
                // when the day key differs from the stored one.
                case "com.meizu.assistant.action.DAY_CHANGED":
                    reOrderAllCards();
                    final int dk = currentDayKey();
                    if (dk != dayKey) {
                        dayKey = dk;
                        for (CardProvider provider : providerCards.keySet()) {
                            provider.onDataChanged();
                        }
                    }
                    break;
                case Intent.ACTION_TIME_CHANGED:
                    notifyPageShown();
                    break;
                case "com.meizu.assistant.action.ACTION_FLYME_LAUNCHER_VERSION_CHANGE":
                    if (started) {
                        updateProviderList(false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds a new config object, replacing the one later updated by updateCardData.
     */
    private void rebuildCardData() {
        cardData = CardCommon.buildNewsCardInfo(application, hostContext);
        HostBridge.setConfig2(hostRegistry, null, cardData);
    }

    /**
     * Each minute while a host is on the page, providers are polled with onStop and the poll time
     * is recorded for addEnteredHost.
     */
    private void onTimeTick(Intent intent) {
        notifyPageShown();
        lastRefreshTime = System.currentTimeMillis();
        for (CardProvider provider : providerCards.keySet()) {
            provider.onStop();
        }
    }

    /**
     * Runs the task inline when already on the card worker; otherwise it is posted there and runs
     * after the caller returns.
     */
    private void postToMain(final CardProvider provider, final Runnable task) {
        if (WorkerScheduler.isCurrent(WorkerScheduler.cards)) {
            task.run();
        } else {
            RxJavaUtil.postRunOnCardThread(new Action1<Integer>() {
                @Override
                public void call(Integer result) {
                    task.run();
                }
            });
        }
    }

    /**
     * Add a card.
     */
    @SuppressLint("CommitPrefEdits")
    public final int addCard(final CardProvider provider, RemoteViews remoteViews,
                             PopupMenuParams menuInfo, final long sortKey, final long sortTime,
                             final int priority) {
        // The id is taken from the atomic counter on the caller's thread so it can be returned
        // before the card is stored.
        Log.d(TAG, "addCard : " + provider);
        long nextId = cardIdCounter.incrementAndGet();
        // Persists the counter once it is more than 250 ids past the last saved value.
        if (nextId - savedCardId.get() > CARD_SAVE_INTERVAL_IN_CARD_ID_COUNT) {
            savedCardId.set(nextId);
            SharedPreferencesUtil.applyOrCommit(prefs.edit().putLong(
                    PREF_CARDMANAGER_CARD_ID, savedCardId.get()));
        }

        // Keeps the low 27 bits, so the id always fits a non-negative int; e.g. counter
        // 134,217,730 gives id 2.
        final int cardId = (int) (nextId % (long) (1 << (CARD_ID_PER_MILLIS_COUNT + 17)));
        final PopupMenuParams newMenu = menuInfo;
        final RemoteViews views = remoteViews;
        postToMain(provider, new Runnable() {
            @Override
            public void run() {
                String providerName = provider.getClass().getName();
                List<CardEntry> list = providerCards.get(provider);
                // A provider no longer in the map does not store the card, but the hosts are still
                // sent it.
                if (list != null) {
                    list.add(new CardEntry(providerName, cardId, views,
                            newMenu, sortKey, sortTime, priority));
                }
                final double score = computeCardScoreNow(providerName, sortKey, sortTime);
                CardAidlInfo cardInfo = new CardAidlInfo(
                        providerName, cardId, views, PopupMenuParams.toBundle(newMenu), score, priority);
                HostBridge.addCard2(hostRegistry, readyHosts, cardInfo);
            }
        });
        return cardId;
    }

    /**
     * remove card.
     */
    public final void removeCard(final CardProvider provider, final int cardId) {
        // The stored entry is removed if present; the hosts are told to drop the id either way.
        Log.d(TAG, "removeCard : " + cardId);
        postToMain(provider, new Runnable() {
            @Override
            public void run() {
                List<CardEntry> list = providerCards.get(provider);
                CardEntry card = findCard(provider, cardId);
                if (list != null && card != null) {
                    list.remove(card);
                }

                HostBridge.removeCard2(hostRegistry, readyHosts, provider.getClass().getName(), cardId);
            }
        });
    }

    /**
     * remove all cards in the specify provider.
     */
    public final void removeProviderCards(final CardProvider provider) {
        // Clears the stored list while keeping the provider registered, then tells ready hosts to
        // drop all its cards.
        Log.d(TAG, "removeProviderCards : " + provider);
        postToMain(provider, new Runnable() {
            @Override
            public void run() {
                List<CardEntry> list = providerCards.get(provider);
                if (list != null) {
                    list.clear();
                }
                HostBridge.removeProviderCards2(hostRegistry, readyHosts, provider.getClass().getName());
            }
        });
    }

    /**
     * update card.
     */
    public final void updateCard(final CardProvider provider, final int cardId,
                                 RemoteViews remoteViews, final boolean enableAnimation,
                                 final boolean ignoreChanged) {
        // With enableAnimation the new views are merged into the stored ones; otherwise they
        // replace them. Hosts receive only the new views plus the partial flag.
        Log.d(TAG, "updateCard : " + cardId + ", cardProvider : " + provider
                + ",partial:" + enableAnimation);
        final boolean partialUpdate = enableAnimation;
        final RemoteViews newViews = remoteViews;
        postToMain(provider, new Runnable() {
            @Override
            public void run() {
                CardEntry card = findCard(provider, cardId);
                if (card != null) {
                    if (card.views != null && partialUpdate) {
                        RemoteImageUtils.mergeRemoteViews(card.views, newViews);
                    } else {
                        card.views = newViews;
                    }
                }
                HostBridge.updateCard2(hostRegistry, readyHosts, provider.getClass().getName(),
                        cardId, newViews, partialUpdate, ignoreChanged);
            }
        });
    }

    /**
     * set card menu.
     */
    public final void setCardMenu(final CardProvider provider, final int cardId,
                                  PopupMenuParams menuInfo) {
        Log.d(TAG, "setCardMenu : " + cardId);
        final PopupMenuParams newMenu = menuInfo;
        postToMain(provider, new Runnable() {
            @Override
            public void run() {
                CardEntry card = findCard(provider, cardId);
                if (card != null) {
                    card.menu = newMenu;
                }
                HostBridge.setCardMenu2(hostRegistry, readyHosts, provider.getClass().getName(),
                        cardId, newMenu);
            }
        });
    }

    /**
     * change cards order.
     */
    public void changeCardsOrder(final CardProvider provider,
                                 final int[] cardIds, final long[] sortKeys, final long[] sortTimes) {
        // All three arrays must be non-empty and of equal length; otherwise nothing is changed or
        // sent.
        if (cardIds == null || sortKeys == null || sortTimes == null
                || cardIds.length != sortKeys.length || cardIds.length != sortTimes.length
                || cardIds.length <= 0) {
            Log.w(TAG, "changeCardsOrder invalid");
            return;
        }
        Log.d(TAG, "changeCardsOrder : " + provider);
        postToMain(provider, new Runnable() {
            @Override
            public void run() {
                final String providerName = provider.getClass().getName();
                long todayEnd = DateUtil.endOfToday();
                long now = System.currentTimeMillis();
                final double[] scores = new double[cardIds.length];
                // Ids that match no stored card keep a score of 0 in the array sent to hosts.
                for (int i = 0; i < cardIds.length; i++) {
                    int cardId = cardIds[i];

                    CardEntry card = findCard(provider, cardId);
                    if (card != null) {
                        card.sortKey = sortKeys[i];
                        card.sortTime = sortTimes[i];
                        scores[i] = computeCardScore(providerName, card.sortKey, card.sortTime, now, todayEnd);
                    }
                }

                HostBridge.changeCardsOrder2(hostRegistry, readyHosts,
                        provider.getClass().getName(), cardIds, scores);
            }
        });
    }

    /**
     * Sends every stored card with freshly computed scores to the one named host, replacing or
     * adding its cards.
     */
    private void pushAllCardsToHost(final String hostToken) {
        final long todayEnd = DateUtil.endOfToday();
        final long now = System.currentTimeMillis();

        final List<CardAidlInfo> allCards = new ArrayList<>();
        for (List<CardEntry> cards : providerCards.values()) {
            if (cards == null || cards.size() == 0) {
                continue;
            }
            for (CardEntry card : cards) {
                Log.d(TAG, "addOrUpdateCard : " + card.providerName);
                allCards.add(new CardAidlInfo(card.providerName, card.cardId, card.views,
                        PopupMenuParams.toBundle(card.menu), computeCardScore(card.providerName,
                        card.sortKey, card.sortTime, now, todayEnd), card.priority));
            }
        }
        final CardAidlInfo[] array = new CardAidlInfo[allCards.size()];
        allCards.toArray(array);
        HostBridge.addOrUpdateCards2(hostRegistry, Collections.singletonList(hostToken), array);
    }

    /**
     * Records the reorder time, then sends every card id with its current score in one call to
     * ready hosts.
     */
    private void reOrderAllCards() {
        Log.d(TAG, "reOrderAllCards");
        lastReorderTime = System.currentTimeMillis();
        final long todayEnd = DateUtil.endOfToday();
        final long now = lastReorderTime;

        final IntList orderedCardIds = new IntList(50);
        final DoubleList orderedCardScores = new DoubleList(50);

        for (List<CardEntry> cards : providerCards.values()) {
            if (cards == null || cards.size() == 0) {
                continue;
            }
            // One list holds one provider's cards, so the first entry's name scores them all.
            String providerName = cards.get(0).providerName;
            for (CardEntry card : cards) {
                orderedCardIds.add(card.cardId);
                orderedCardScores.add(computeCardScore(
                        providerName, card.sortKey, card.sortTime, now, todayEnd));
            }
        }

        // Nothing is sent when no card exists.
        if (orderedCardIds.size() > 0 && orderedCardIds.size() == orderedCardScores.size()) {
            HostBridge.changeAllCardsOrder2(hostRegistry, readyHosts, orderedCardIds.toArray(),
                    orderedCardScores.toArray());
        }
    }

    /**
     * Builds the card config on first use and sends it, along with enabling list animation, to the
     * named host or with no host named when the token is null.
     */
    private void notifyHostCreated(final String hostToken) {
        if (cardData == null) {
            cardData = CardCommon.buildNewsCardInfo(application, hostContext);
        }

        List<String> tokens = hostToken == null ? null : Collections.singletonList(hostToken);
        HostBridge.setConfig2(hostRegistry, tokens, cardData);
        HostBridge.setListViewAnimationEnable2(hostRegistry, tokens, true);
    }

    /**
     * A configuration change can alter resources the config depends on, so it is built anew rather
     * than patched.
     */
    private void updateConfigForConfigurationChanged() {
        Log.w(TAG, "updateCardConfigForConfigurationChanged");
        rebuildCardData();
    }

    /**
     * The card order index fills the bits from 48 up, the sort key in seconds the bits below.
     * Cards of unknown providers are scored by their sort key alone.
     */
    private double computeCardScore(String providerName, long sortKey, long sortTime, long now, long todayEnd) {
        CardProviderConfig config = CardProviderConfig.findByClassName(providerName);
        if (config == null) {
            return sortKey;
        }
        // Uses the fixed order from the config, or else the position of its settings key in the
        // current card order.
        int index = config.order != -1 ? config.order : CardControlManager.getInstance(application).indexOfCard(config.settingsKey);
        long factor = 1L << 48;
        // E.g. index 2 and sortKey 1,600,000,000,000 give 2 × 281,474,976,710,656 + 1,600,000,000
        // = 562,951,553,421,312.
        return factor * index + (sortKey / 1000);
    }

    /**
     * Convenience form that supplies the current time and end of today.
     */
    private double computeCardScoreNow(String providerName, long sortKey, long sortTime) {
        final long todayEnd = DateUtil.endOfToday();
        return computeCardScore(providerName, sortKey, sortTime, System.currentTimeMillis(), todayEnd);
    }

    /**
     * Accepts the two bounds in either order; true when any card's sortTime lies strictly between
     * them, e.g. bounds 100 and 200 match 150 but not 100 or 200.
     */
    private boolean hasCardInTimeRange(long time1, long time2) {
        long start = Math.max(time1, time2);
        long end = Math.min(time1, time2);
        for (final List<CardEntry> cards : providerCards.values()) {
            if (cards == null || cards.size() == 0) {
                continue;
            }
            for (final CardEntry card : cards) {
                if (end < card.sortTime && card.sortTime < start) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Day of year never exceeds 366, so 400 × year + day differs for every calendar day, e.g. the
     * last day of year Y (400Y + 366) stays below the first of Y + 1 (400Y + 401).
     */
    private static int currentDayKey() {
        Calendar c = Calendar.getInstance();
        return 400 * c.get(Calendar.YEAR) + c.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Reflects the newsFullScreen flag last restored from the page bundle in onCardPageEnter.
     */
    public boolean isPageReady() {
        return pageState.newsFullScreen;
    }

    public boolean isPageAtTop() {
        Log.i(TAG, "isPageAtTop:" + pageState.atTop);
        return pageState.atTop;
    }

    /**
     * Expects at least three entries, action at index 1 and top activity name at index 2; only
     * resume events change state.
     */
    private void onTaskChanged(String[] task) {
        if (task.length > 2) {
            String action = task[1];
            String topName = task[2];

            if ("resume".equals(action)) {
                boolean recentTask = TextUtils.equals("com.flyme.systemui.recents.RecentsEmptyActivity", topName);
                // Hosts are told only when the recents state flips, so repeated resumes of the
                // same kind send nothing.
                if (recentTaskActive != recentTask) {
                    recentTaskActive = recentTask;
                    Log.d(TAG, "resume changed from recentTask <--> app");
                    HostBridge.setRecentTaskResumeState2(hostRegistry, null, recentTaskActive);
                }
            }
        }
    }

    /**
     * Stored copy of a published card used to replay cards to new hosts and recompute scores;
     * views, menu and sort fields are updated in place by later card calls.
     */
    private static class CardEntry {
        public final String providerName;
        public final int cardId;
        public RemoteViews views;
        public PopupMenuParams menu;
        public long sortKey;
        public long sortTime;
        public final int priority;

        private CardEntry(String providerName, int cardId, RemoteViews view, PopupMenuParams menu,
                          long sortKey, long sortTime, int priority) {
            this.providerName = providerName;
            this.cardId = cardId;
            this.views = view;
            this.menu = menu;
            this.sortKey = sortKey;
            this.sortTime = sortTime;
            this.priority = priority;
        }
    }

    /**
     * Any token containing the launcher package string counts as the launcher host; null never
     * does.
     */
    private boolean isLauncherHost(String hostToken) {
        return hostToken != null && hostToken.contains("com.meizu.flyme.launcher");
    }

    /**
     * Resources come from the host context created in the constructor, not from the application.
     */
    final public Resources getHostResources() {
        return hostContext.getResources();
    }
}
