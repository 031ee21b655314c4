/*
 * Wraps a whole list of card models in one MultiCardView configured with the card type and search
 * key, and delivers it to the callback.
 */
package com.meizu.flyme.quickcardsdk.view.loader;

import android.content.Context;

import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.callback2.ResultCallback;
import com.meizu.flyme.quickcardsdk.view.MultiCardView;

import java.util.List;

public class MultiCardLoader extends BaseCardLoader<List<QuickCardModel>, MultiCardView> {

    public MultiCardLoader(Context context, String searchKey, ResultCallback<MultiCardView> callback) {
        super(context, searchKey, callback);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(List<QuickCardModel> models) {
        // A lost context or a null list is reported as the failure "data error" when a callback
        // exists. An empty list still builds a view.
        if (contextRef.get() == null || models == null || callback == null) {
            if (callback != null) {
                callback.onFailure("data error");
            }
            return;
        }
        MultiCardView multiCardView = new MultiCardView(contextRef.get());
        multiCardView.setQuickCardModels(models);
        // Uses the inherited cardType, so a setCardType call made before the data arrives changes
        // the style.
        multiCardView.setCardStyle(cardType);
        multiCardView.setSearchKey(searchKey);
        callback.onSuccess(multiCardView);
    }

    @Override
    public void onError(String msg) {
        if (callback != null) {
            callback.onFailure(msg);
        }
    }
}
