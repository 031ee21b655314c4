/*
 * Ties one card model to a cache handler and decides how the card's data is loaded. The
 * constructor replaces a missing style id with CardType.NULL. It then registers the handler with
 * the shared CardCacheObserver under the key package name plus long place id, and
 * unregisterObserver removes it under that same key. load sends the two game styles to the cache
 * handler and every other style to RequestManager2.
 */
package com.meizu.flyme.quickcardsdk.view.remote;

import com.meizu.flyme.quickcardsdk.cache.CardCacheHandler;
import com.meizu.flyme.quickcardsdk.cache.CardCacheObserver;
import com.meizu.flyme.quickcardsdk.network.DataCallback;
import com.meizu.flyme.quickcardsdk.network.RequestManager2;
import com.meizu.flyme.quickcardsdk.models.CardType;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;

import java.util.HashMap;

public class QuickCardController {
    private QuickCardModel model;
    private CardCacheHandler observer;

    public QuickCardController(QuickCardModel model) {
        this.model = model;

        // A null style id would make the equals calls in loadGameCard throw, so it is replaced
        // here first.
        if (model.getCardStyleUniqueId() == null) {
            model.setCardStyleUniqueId(CardType.NULL);
        }

        observer = new CardCacheHandler(model);
        CardCacheObserver.getInstance().registerObserver(model.getPackageName() + model.getLongPlaceId(), observer);
    }

    public void load(HashMap<String, Object> appInfo, DataCallback<QuickCardModel> callback) {
        // 先处理游戏card
        if (!loadGameCard(model, appInfo, callback)) {
            RequestManager2.getInstance().requestCardByModel(model, appInfo, false, callback);
        }
    }

    public void unregisterObserver() {
        CardCacheObserver.getInstance().unregisterObserver(model.getPackageName() + model.getLongPlaceId(), observer);
    }

    /**
     * 加载游戏card
     */
    private boolean loadGameCard(QuickCardModel model, HashMap<String, Object> appInfo, DataCallback<QuickCardModel> callback) {
        CardType uniqueId = model.getCardStyleUniqueId();
        if (uniqueId.equals(CardType.GAME_RIGHT_OVER) || uniqueId.equals(CardType.GAME_LARGE_IMAGE)) {
            // The callback is stored on the handler before the load starts, and each call replaces
            // the callback stored earlier.
            observer.setCallback(callback);
            observer.loadCard(appInfo, model.getHigherContentUpdateTime());
            return true;
        }
        return false;
    }

    public QuickCardModel getModel() {
        return model;
    }
}
