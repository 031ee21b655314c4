/*
 * Handler tied to the main looper and holding a SessionHelper, so its messages run on the main
 * thread whichever thread sends them.
 */
package com.valrerex.analitics.config;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Message 0 is a pending flush of the session's events; a new session cancels it.
 */
final class SessionHandler extends Handler {
    final SessionHelper helper;

    SessionHandler(SessionHelper helper) {
        super(Looper.getMainLooper());
        this.helper = helper;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
