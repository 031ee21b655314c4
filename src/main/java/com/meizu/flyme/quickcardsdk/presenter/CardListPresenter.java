/*
 * Asks the card server, without cache, for the host app's activity cards and passes the outcome to
 * the attached view. A non-empty list goes to onSuccess, a null or empty one to onEmpty, and a
 * failure to onError.
 */
package com.meizu.flyme.quickcardsdk.presenter;

import com.meizu.flyme.quickcardsdk.QuickCardManager;
import com.meizu.flyme.quickcardsdk.callback.SuccessCallbacks;
import com.meizu.flyme.quickcardsdk.internal.AppUtil;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.network.DataCallback;
import com.meizu.flyme.quickcardsdk.network.RequestManager2;

import java.util.HashMap;
import java.util.List;

/**
 * Loads the host's activity cards for an activity card view.
 */
public class CardListPresenter extends BasePresenter<SuccessCallbacks.SuccessCallback<List<QuickCardModel>>> {

    public void loadActivityCards() {
        HashMap<String, Object> params = new HashMap<>();
        // The host's package name, read from the QuickCardManager context, which must be set
        // before this call.
        params.put("mediaPackageName", AppUtil.getAppPackageName(QuickCardManager.getInstance().getContext()));
        RequestManager2.getInstance().requestCardListWithParams("fetchActivityCards", params, new DataCallback<List<QuickCardModel>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<QuickCardModel> result) {
                // The answer arrives asynchronously, so the view may have been detached in the
                // meantime; if so, the result is dropped.
                if (view == null) {
                    return;
                }
                if (result == null || result.isEmpty()) {
                    view.onEmpty();
                } else {
                    view.onSuccess(result);
                }
            }

            @Override
            public void onError(String msg) {
                if (view != null) {
                    view.onError(msg);
                }
            }
        });
    }
}
