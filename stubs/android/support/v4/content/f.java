/*
 * Stand-in for the obfuscated name of android.support.v4.content.LocalBroadcastManager (support 28.0.0):
 * static a(context) is getInstance; a(receiver, filter) registers, a(receiver) unregisters,
 * a(intent) sends.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class f {
    private final LocalBroadcastManager manager;

    private f(LocalBroadcastManager manager) {
        this.manager = manager;
    }

    public static f a(Context context) {
        return new f(LocalBroadcastManager.getInstance(context));
    }

    public void a(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void a(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    public boolean a(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
