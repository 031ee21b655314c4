/*
 * Wraps the SuixingSdk singleton in a lazily created, process-wide manager. init must run first:
 * register, unRegister and requestLocationData all return at once while the initialized flag is
 * false. One scene callback is held at a time and passed on to the SDK. destroy drops the callback
 * and shuts the SDK down, after which init runs the SDK setup again. Location range checks are
 * posted to the main-thread scheduler, and their result is logged and reported as a usage event.
 */
package com.meizu.assistant.service.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.WorkerScheduler;
import com.rendazo.sx.SceneCallback;
import com.rendazo.sx.SuixingSdk;

import rx.Observable;
import rx.functions.Action1;

public final class SwManager {

    /**
     * Created on the first getInstance call without any locking. It keeps the Context passed to
     * init, and destroy does not clear that reference.
     */
    @SuppressLint("StaticFieldLeak")
    private static SwManager instance = null;
    private Context context;
    /**
     * Set before SuixingSdk.init is called, so a repeated init call does nothing until destroy
     * resets it.
     */
    private boolean initialized = false;
    private SceneCallback callback;

    public static SwManager getInstance() {
        if (instance == null) {
            instance = new SwManager();
        }
        return instance;
    }

    public void init(Context context) {
        if (!initialized) {
            initialized = true;
            // Uptime in milliseconds, used only to log how long the SDK setup took.
            long time = SystemClock.uptimeMillis();
            this.context = context;
            SuixingSdk.init(this.context);
            Log.d("SwManager", "init:" + (SystemClock.uptimeMillis() - time));
        }

    }

    public void destroy() {
        if (initialized) {
            initialized = false;
            // Clearing the held callback lets register accept a new one after a later init.
            callback = null;
            SuixingSdk.getInstance().destroy();
            Log.d("SwManager", "ondestroy");
        }
    }

    /**
     * Only the first callback is kept. Further register calls are ignored until unRegister or
     * destroy clears it.
     */
    public void register(SceneCallback callback) {
        if (!initialized) {
            return;
        }
        if (this.callback == null) {
            long time = SystemClock.uptimeMillis();
            this.callback = callback;
            // The callback is stored even when the SDK has no instance, so further register calls
            // stay ignored until unRegister clears it.
            if (SuixingSdk.getInstance() != null) {
                SuixingSdk.getInstance().setSceneCallback(callback);
            }
            AssistantLog.debug("SwManager", "register:" + (SystemClock.uptimeMillis() - time));
        }
    }

    public void unRegister() {
        if (!initialized) {
            return;
        }
        if (callback != null) {
            long time = SystemClock.uptimeMillis();
            if (SuixingSdk.getInstance() != null) {
                SuixingSdk.getInstance().unregisterSceneCallback();
            }
            callback = null;
            AssistantLog.debug("SwManager", "unRegister:" + (SystemClock.uptimeMillis() - time));
        }
    }

    public void requestLocationData(final double latitude, final double longitude) {
        if (!initialized) {
            return;
        }
        // The emitted 0 is only a trigger that moves the check onto WorkerScheduler.mainThread,
        // with latitude and longitude captured as finals. RxJava routes exceptions thrown inside
        // the success action to the error action, which only logs them.
        Observable.just(0).observeOn(WorkerScheduler.mainThread).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // Stays false when the SDK has no instance; in that case no usage event is sent.
                boolean result = false;
                Log.d("SwManager", "requestLocationData:" + SuixingSdk.getInstance());
                if (SuixingSdk.getInstance() != null) {
                    Log.d("SwManager", "requestLocationData");
                    result = SuixingSdk.getInstance().isWithinRange(latitude, longitude);
                    // The boolean result is sent as the string "true" or "false" under the
                    // "success" property.
                    UsageStatics.getInstance().onEventWithProperty("event_request_rendazo_parking", "page_personal_assistant", "success", String.valueOf(result));
                }
                Log.d("SwManager", "result:" + result);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.w("SwManager", "requestLocationData:" + throwable.getMessage());
            }
        });

    }
}
