/*
 * Serves address tip requests by forwarding them to RequestManager2 and turning its two callbacks
 * into a single onAddressTips result.
 */
package com.meizu.assistant.service.base;

import android.app.Application;

import com.meizu.assistant.api.manager.AddressTipService;
import com.meizu.assistant.api.module.AddressTipBean;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;

import java.util.List;

/**
 * Address input tips served by the server's inputtips query.
 */
public class BaseServiceImpl implements AddressTipService {
    private final Application application;

    public BaseServiceImpl(Application app) {
        application = app;
    }

    @Override
    public void requestAddressTips(String keyword, String city, String region, final AddressTipCallback addressTipCallback) {
        // region goes in as the request tag, so cancelAll with the same region object cancels this
        // query; keyword and city become the keywords and city parameters.
        RequestManager2.getInstance(application).queryAddressTips(region, keyword, city,
                new ResponseCallback<List<AddressTipBean>>() {
                    @Override
                    public void onSuccess(int requestCode, List<AddressTipBean> response) {
                        addressTipCallback.onAddressTips(response);
                    }

                    @Override
                    public void onError(int requestCode, Exception exception) {
                        // Errors reach the caller as a null list and the exception itself is
                        // dropped.
                        addressTipCallback.onAddressTips(null);
                    }
                });
    }
}
