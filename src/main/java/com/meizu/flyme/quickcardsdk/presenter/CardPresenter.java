/*
 * Fetches data for one fixed card model and reports it to the attached view through deliver(),
 * which drops results once the view is detached. fetchCardData refreshes the card by its place;
 * fetchData calls any list method and keeps only the first card. Errors go to onError unchanged.
 */
package com.meizu.flyme.quickcardsdk.presenter;

import com.meizu.flyme.quickcardsdk.callback.EmptyCallbacks;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.network.DataCallback;
import com.meizu.flyme.quickcardsdk.network.RequestManager2;

import java.util.List;
import java.util.Map;

/**
 * Loads one card's content for its view: the model, onNoData when the server has nothing, or the
 * error.
 */
public class CardPresenter extends BasePresenter<EmptyCallbacks.EmptyCallback> {
    /**
     * Set once. Every fetchCardData call queries this model's place and package, and the answer
     * never updates the model.
     */
    private final QuickCardModel model;

    public CardPresenter(QuickCardModel model) {
        this.model = model;
    }

    public void fetchCardData(Map<String, Object> params, boolean withCache) {
        RequestManager2.getInstance().requestCardByModel(model, params, withCache, new DataCallback<QuickCardModel>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(QuickCardModel result) {
                deliver(result);
            }

            @Override
            public void onError(String msg) {
                if (view != null) {
                    view.onError(msg);
                }
            }
        });
    }

    /**
     * A card looked up by another server method (e.g. "fetchByPackageName"): the first card
     * answered.
     */
    public void fetchData(String method, Map<String, Object> params, boolean withCache) {
        RequestManager2.getInstance().requestCardList(method, params, withCache, new DataCallback<List<QuickCardModel>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<QuickCardModel> result) {
                // A null or empty list is passed on as null, which deliver reports as no data.
                // Cards after the first are ignored.
                deliver(result == null || result.isEmpty() ? null : result.get(0));
            }

            @Override
            public void onError(String msg) {
                if (view != null) {
                    view.onError(msg);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void deliver(QuickCardModel result) {
        if (view == null) {
            return;
        }
        // A card counts as empty when it is missing, when its content list is null, or when the
        // list has no items. For example, a card with header fields but content [] still gets
        // onNoData.
        if (result == null || result.getContent() == null || result.getContent().isEmpty()) {
            view.onNoData();
        } else {
            view.onLoaded(result);
        }
    }
}
