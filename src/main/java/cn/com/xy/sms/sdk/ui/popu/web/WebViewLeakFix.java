/*
 * Uses reflection to read the Application's private list of registered component callbacks and
 * removes each entry whose runtime class is the WebView AwContents callback type, so the
 * application no longer references it.
 */
package cn.com.xy.sms.sdk.ui.popu.web;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

public class WebViewLeakFix {
	
	/**
	 * Removes the WebView's AwComponentCallbacks from the application's registered
	 * component callbacks, so they no longer hold on to the activity.
	 */
	public static void fixWebViewManagerLeak(Activity activity) {
        try {
            // Looked up on Application itself, since getDeclaredField sees only fields declared by
            // that exact class, not by a subclass.
            Field componentCallbacksField = Application.class.getDeclaredField("mComponentCallbacks");
            if (!componentCallbacksField.isAccessible()) {
                componentCallbacksField.setAccessible(true);
            }
            Object obj = componentCallbacksField.get(activity.getApplication());

            // Any value that is not an ArrayList is left untouched.
            if (null != obj && obj instanceof ArrayList<?>) {
                Iterator<?> it = ((ArrayList<?>) obj).iterator();
                while (it.hasNext()) {
                    ComponentCallbacks componentCallbacks = (ComponentCallbacks) it.next();
                    if ("com.android.org.chromium.android_webview.AwContents$AwComponentCallbacks".equals(componentCallbacks.getClass().getName())) {
                        // Removing through the iterator avoids the ConcurrentModificationException
                        // that a direct list removal during iteration would raise.
                        it.remove();
                    }
                }
            }
        } catch (Throwable e) {
			// A missing field, denied access or failed cast is printed here and the method returns
			// normally.
			e.printStackTrace();
		}
	}
}
