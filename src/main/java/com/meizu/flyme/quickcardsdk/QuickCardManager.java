/*
 * Process-wide entry point for quick cards. init must run first: it stores the context, creates a
 * session id and starts location, config, phone and debug-flag loading, and getContext throws
 * until then. fetchCards asks the server for one placement's cards and delivers them through a
 * ListRemoteLoader, while bindCardView turns one QuickCardController into RemoteViews through a
 * RemoteViewsLoader. The card list, card-model map and host/page references are shared state
 * exposed through getters and setters.
 */
package com.meizu.flyme.quickcardsdk;

import android.content.Context;
import android.widget.RemoteViews;

import com.meizu.flyme.quickcardsdk.internal.AppUtil;
import com.meizu.flyme.quickcardsdk.internal.CardUrlUtil;
import com.meizu.flyme.quickcardsdk.internal.ConfigLoader;
import com.meizu.flyme.quickcardsdk.internal.DebugUtil;
import com.meizu.flyme.quickcardsdk.internal.Logger;
import com.meizu.flyme.quickcardsdk.internal.PhoneUtil;
import com.meizu.flyme.quickcardsdk.internal.PlatformUtils;
import com.meizu.flyme.quickcardsdk.location.LocationHelper;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.network.RequestManager2;
import com.meizu.flyme.quickcardsdk.callback2.ResultCallback;
import com.meizu.flyme.quickcardsdk.view.loader.remote.ListRemoteLoader;
import com.meizu.flyme.quickcardsdk.view.loader.remote.RemoteViewsLoader;
import com.meizu.flyme.quickcardsdk.view.remote.QuickCardController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class QuickCardManager {

    /**
     * Concurrent map handed out as-is by getCardModelMap, so callers on any thread work on this
     * same instance.
     */
    private ConcurrentHashMap<String, QuickCardModel> cardModelMap = new ConcurrentHashMap<>();
    private List<QuickCardModel> cards;
    private WeakReference<Object> hostRef;
    private WeakReference<Object> pageRef;
    private Context context;
    private String sessionId;

    public static final QuickCardManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The holder class is loaded on the first getInstance call, so the instance is created lazily
     * under the JVM's thread-safe class initialization.
     */
    private static class SingletonHolder {
        private static final QuickCardManager instance = new QuickCardManager();
    }

    private QuickCardManager() {
    }

    public String getSessionId() {
        return sessionId;
    }

    public List<QuickCardModel> getCards() {
        return cards;
    }

    public void setCards(List<QuickCardModel> cards) {
        this.cards = cards;
    }

    public void init(Context context) {

        long now = System.currentTimeMillis();

        this.sessionId = AppUtil.generateSessionId(4);

        this.context = context;

        LocationHelper.getInstance().fetchLocation();
        ConfigLoader.load();
        PhoneUtil.init();
        DebugUtil.loadDebugFlag();

        // Logs how many milliseconds init took.
        Logger.debug("QuickCardManager", "initSDK:" + (System.currentTimeMillis() - now));
    }

    public Context getContext() {
        if (context == null) {
            throw new RuntimeException("please init SDK first");
        }
        return context;
    }

    public ConcurrentHashMap<String, QuickCardModel> getCardModelMap() {
        return cardModelMap;
    }

    /**
     * pkgName is sent as mediaPackageName and resId as the only entry of placeIds; platformVersion
     * is sent as a string.
     */
    public void fetchCards(Context context, String pkgName, long resId, ResultCallback<List<QuickCardController>> callback) {
        HashMap<String, Object> params = new HashMap<>();
        List<Long> placeId = new ArrayList<>();
        placeId.add(resId);


        params.put("platformVersion", "" + PlatformUtils.getPlatformVersion(context));
        params.put("mediaPackageName", pkgName);
        params.put("placeIds", placeId);

        ListRemoteLoader loader = new ListRemoteLoader(callback);
        RequestManager2.getInstance().requestCardListWithParams("fetchByPlaces", params, loader);
    }

    public void bindCardView(Context context, final QuickCardController quickCardController, ResultCallback<RemoteViews> callback) {
        final HashMap<String, Object> params = new HashMap<>();

        final RemoteViewsLoader loader = new RemoteViewsLoader(context, quickCardController.getModel(), callback);
        // The controller loads only when addHigherParameters runs this Runnable, and it loads with
        // the same params map that call received, so anything added to it goes into the request.
        CardUrlUtil.addHigherParameters(params, quickCardController.getModel(), null, new Runnable() {
            @Override
            public void run() {
                quickCardController.load(params, loader);
            }
        });
    }

    public void setHostRef(WeakReference<Object> hostRef) {
        this.hostRef = hostRef;
    }

    public void setPageRef(WeakReference<Object> pageRef) {
        this.pageRef = pageRef;
    }
}
