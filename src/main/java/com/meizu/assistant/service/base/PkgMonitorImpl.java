/*
 * Registers one receiver on the application for package added, removed, replaced and changed
 * broadcasts and passes each event to every registered listener as package name, action and user
 * id.
 */
package com.meizu.assistant.service.base;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.meizu.assistant.api.manager.SuggestionManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches package add/remove/replace/change and hands each one to the listeners as
 * (package name, action, user id).
 */
public class PkgMonitorImpl implements SuggestionManager {
    /**
     * Copy-on-write, so onReceive can iterate while listeners are added or removed on another
     * thread.
     */
    private final List<SuggestionCallback> listeners = new CopyOnWriteArrayList<>();

    public PkgMonitorImpl(Application app) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: data uri, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Uri data = intent.getData();
                // The scheme-specific part of package:com.example.app is com.example.app; an event
                // without data is dropped.
                String pkg = data == null ? null : data.getSchemeSpecificPart();
                if (pkg == null) {
                    return;
                }
                // Uids are split into per-user ranges of 100000, so uid 1010123 maps to user 10; a
                // missing EXTRA_UID gives user 0.
                int userId = intent.getIntExtra(Intent.EXTRA_UID, 0) / 100000;
                for (SuggestionCallback listener : listeners) {
                    listener.onSuggestion(pkg, intent.getAction(), userId);
                }
            }
        }, filter);
    }

    @Override
    public void addSuggestionListener(SuggestionCallback sc) {
        // Null and duplicate listeners are ignored, so each listener is called once per event.
        if (sc != null && !listeners.contains(sc)) {
            listeners.add(sc);
        }
    }

    @Override
    public void removeSuggestionListener(SuggestionCallback sc) {
        listeners.remove(sc);
    }
}
