/*
 * Bridge whose remote or local choice comes from the system_ui_use_apk_code flag.
 */
package com.meizu.assistant.remote;

import android.content.Context;

public class CardSystemUIBridge extends CardBridge {
    public CardSystemUIBridge(Context mContext) {
        super(mContext, "system_ui_use_apk_code");
    }
}
