/*
 * Turns a list of card models into one CombineTemplateView per model, optionally capped by a
 * position limit, and hands the list to the callback. When activityFlag is set, it also stores the
 * models in QuickCardManager and marks each built model as an activity card.
 */
package com.meizu.flyme.quickcardsdk.view.loader;

import android.content.Context;

import com.meizu.flyme.quickcardsdk.QuickCardManager;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.callback2.ResultCallback;
import com.meizu.flyme.quickcardsdk.view.CombineTemplateView;

import java.util.ArrayList;
import java.util.List;

/**
 *  卡片个数超过服务端返回个数，直接返回cardview
 *
 */
public class CombineCardLoader extends BaseCardLoader<List<QuickCardModel>, List<CombineTemplateView>> {

    /**
     * -1 means no cap; any value from 0 to models.size() limits how many views are built.
     */
    private int position = -1;

    public CombineCardLoader(Context context, String searchKey, ResultCallback<List<CombineTemplateView>> callback) {
        super(context, searchKey, callback);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(List<QuickCardModel> models) {
        // Returns without calling the callback at all if the context is gone or there is no data,
        // unlike MultiCardLoader, which reports a failure.
        if (contextRef.get() == null || models == null || callback == null) {
            return;
        }
        if (activityFlag) {
            // Stores the whole list, not just the capped prefix that gets views.
            QuickCardManager.getInstance().setCards(models);
        }
        List<CombineTemplateView> combineTemplateViews = new ArrayList<>();
        // Example: with 5 models, position 3 builds 3 views; position -1 or 7 falls back to all 5;
        // position 0 builds none and the callback gets an empty list.
        int count = (position >= 0 && position <= models.size()) ? position : models.size();
        for (int i = 0; i < count; i++) {
            QuickCardModel cardModel = models.get(i);
            cardModel.setActivity(activityFlag);
            CombineTemplateView cardView = new CombineTemplateView(contextRef.get(), cardModel, searchKey, cardType);
            combineTemplateViews.add(cardView);
        }
        callback.onSuccess(combineTemplateViews);
    }

    @Override
    public void onError(String msg) {
        if (callback != null) {
            callback.onFailure(msg);
        }
    }
}
