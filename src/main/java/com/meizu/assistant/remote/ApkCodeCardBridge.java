/*
 * Binds a CardBridge to the fixed string "assistant_use_apk_code" and adds nothing else.
 */
package com.meizu.assistant.remote;

import android.content.Context;

public class ApkCodeCardBridge extends CardBridge {
    public ApkCodeCardBridge(Context context) {
        super(context, "assistant_use_apk_code");
    }
}
