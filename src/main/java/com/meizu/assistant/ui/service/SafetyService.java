/*
 * Returning null from onBind means bindService never connects; subclasses are reached only through
 * startService.
 */
package com.meizu.assistant.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's started services, which are not bound.
 */
public abstract class SafetyService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
