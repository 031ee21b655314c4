/*
 * Refreshes a held card model with the content and button config of a fetched model, then renders
 * it into RemoteViews through RemoteViewHelper for the callback. The held model is updated in
 * place before the context check, so the update persists even when no views are built.
 */
package com.meizu.flyme.quickcardsdk.view.loader.remote;

import android.content.Context;
import android.widget.RemoteViews;

import com.meizu.flyme.quickcardsdk.internal.Logger;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.callback2.ResultCallback;
import com.meizu.flyme.quickcardsdk.view.remote.RemoteViewHelper;

public class RemoteViewsLoader extends BaseRemoteLoader<QuickCardModel, RemoteViews> {
    private QuickCardModel cardModel;

    public RemoteViewsLoader(Context context, QuickCardModel cardModel, ResultCallback<RemoteViews> callback) {
        super(context, callback);
        this.cardModel = cardModel;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(QuickCardModel model) {
        // Only content and button config are copied; the held model's other fields stay as they
        // were.
        if (cardModel != null && model != null) {
            cardModel.setContent(model.getContent());
            cardModel.setButtonConfig(model.getButtonConfig());
        }

        // If the context has been collected or no callback is set, the merged model is kept but
        // nothing is reported.
        if (contextRef.get() == null || callback == null) {
            return;
        }
        RemoteViews views = RemoteViewHelper.getInstance().createRemoteViews(contextRef.get(), cardModel);
        Logger.debug("RemoteViewNet", "---onSuccess");
        callback.onSuccess(views);
    }

    @Override
    public void onError(String msg) {
        if (callback != null) {
            callback.onFailure(msg);
        }
    }

}
