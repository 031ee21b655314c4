/*
 * Builds a single CombineTemplateView from the first model of a loaded list and delivers it to the
 * callback; any remaining models are ignored.
 */
package com.meizu.flyme.quickcardsdk.view.loader;

import android.content.Context;

import com.meizu.flyme.quickcardsdk.config.CardConfigManager;
import com.meizu.flyme.quickcardsdk.models.CardCustomType;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.callback2.ResultCallback;
import com.meizu.flyme.quickcardsdk.view.CombineTemplateView;

import java.util.List;

public class SingleCardLoader extends BaseCardLoader<List<QuickCardModel>, CombineTemplateView> {
    /**
     * Captured from the configuration at construction and used in place of the inherited cardType,
     * so setCardType on this loader does not affect the built view.
     */
    private CardCustomType cardType2;

    public SingleCardLoader(Context context, String searchKey, ResultCallback<CombineTemplateView> callback) {
        super(context, searchKey, callback);
        cardType2 = CardConfigManager.getInstance().getCardType();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(List<QuickCardModel> models) {
        // A null context, a null or empty list, or a missing callback ends silently, with no
        // callback invocation.
        if (contextRef.get() == null || models == null || models.size() <= 0 || callback == null) {
            return;
        }
        QuickCardModel cardModel = models.get(0);
        CombineTemplateView cardView = new CombineTemplateView(contextRef.get(), cardModel, searchKey, cardType2);
        callback.onSuccess(cardView);
    }

    @Override
    public void onError(String msg) {
        if (callback != null) {
            callback.onFailure(msg);
        }
    }

}
