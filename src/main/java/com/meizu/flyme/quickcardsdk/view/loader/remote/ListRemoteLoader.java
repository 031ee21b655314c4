/*
 * Wraps each model of a fetched list in a QuickCardController, keeping list order, and delivers
 * the controllers to the callback; no context is needed.
 */
package com.meizu.flyme.quickcardsdk.view.loader.remote;

import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.callback2.ResultCallback;
import com.meizu.flyme.quickcardsdk.view.remote.QuickCardController;

import java.util.ArrayList;
import java.util.List;

public class ListRemoteLoader extends BaseRemoteLoader<List<QuickCardModel>, List<QuickCardController>> {
    public ListRemoteLoader(ResultCallback<List<QuickCardController>> callback) {
        super(callback);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(List<QuickCardModel> models) {
        // Null data ends with no callback at all, neither success nor failure. An empty list
        // yields an empty controller list.
        if (models == null) {
            return;
        }

        List<QuickCardController> controllers = new ArrayList<>();
        for (QuickCardModel model : models) {
            controllers.add(new QuickCardController(model));
        }

        if (callback != null) {
            callback.onSuccess(controllers);
        }
    }

    @Override
    public void onError(String msg) {
        if (callback != null) {
            callback.onFailure(msg);
        }
    }

}
