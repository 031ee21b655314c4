/*
 * Bridge keyed by the home_use_apk_code flag that also fires onReadyToShowCard once, on the first
 * resume.
 */
package com.meizu.assistant.remote;

import android.content.Context;

public class CardHomeBridge extends CardBridge {

    private boolean readyShown = false;

    public CardHomeBridge(Context mContext) {
        super(mContext, "home_use_apk_code");
    }

    @Override
    public void onHostResume() {
        super.onHostResume();
        if (!readyShown) {
            readyShown = true;
            onReadyToShowCard();
        }
    }
}
