/*
 * Builds the ContextWrapper used to inflate card layouts and later recovers the host context from
 * it. When packageName names another package, resources come from that package's context,
 * optionally passed through SdkUtils.wrapContext when DensityUtils.shouldKeepDpi says so. Class
 * loading stays with the host, and the application context comes from the first argument. If that
 * package context cannot be created, or the package is null or the host's own, the wrapper sits
 * directly on the host context. unwrapHostContext lets code holding any nested wrapper get back
 * the host context that was passed in here.
 */
package com.meizu.assistant.remote;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.util.Log;
import com.meizu.assistant.remote.util.DensityUtils;

public abstract class CardInflateContext extends ContextWrapper {
    public abstract Context getHostContext();

    public static CardInflateContext createInflateContext(final Context context, final Context hostContext, String packageName) {
        // A null package name or the host's own package needs no foreign resources, so it drops to
        // the plain host wrapper at the end.
        if (packageName != null && !hostContext.getPackageName().equals(packageName)) {
            try {
                Context packageContext = hostContext.createPackageContext(packageName, 4);
                final Context resourceContext = DensityUtils.shouldKeepDpi(context) ? com.meizu.flyme.sdk.SdkUtils.wrapContext(packageContext, true, true) : packageContext;
                return new CardInflateContext(resourceContext) {
                    @Override
                    public Context getHostContext() {
                        return hostContext;
                    }

                    @Override
                    public ClassLoader getClassLoader() {
                        // Views named in the other package's layouts are still loaded through the
                        // host's class loader, while getResources below serves that package's
                        // resources.
                        return hostContext.getClassLoader();
                    }

                    @Override
                    public Context getApplicationContext() {
                        return context.getApplicationContext();
                    }

                    @Override
                    public Resources getResources() {
                        return resourceContext.getResources();
                    }
                };
            } catch (Exception e) {
                // Any failure is logged and falls back to a wrapper on the host context, so this
                // method never returns null.
                Log.w("CardInflateContext", e.getMessage());
                return new CardInflateContext(hostContext) {
                    @Override
                    public Context getHostContext() {
                        return hostContext;
                    }
                };
            }
        }
        return new CardInflateContext(hostContext) {
            @Override
            public Context getHostContext() {
                return hostContext;
            }
        };
    }

    // Walks up to ten wrapper levels looking for a CardInflateContext.
    public static Context unwrapHostContext(Context context) {
        Context current = context;
        // The counter bounds the walk, so a long chain of base contexts cannot keep the loop
        // running.
        int remaining = 10;
        while (current != null) {
            int next = remaining - 1;
            if (remaining <= 0) {
                break;
            } else if (current instanceof CardInflateContext) {
                return ((CardInflateContext) current).getHostContext();
            } else {
                // A context that is not a ContextWrapper has no base to follow, so the walk ends
                // there.
                current = current instanceof ContextWrapper ? ((ContextWrapper) current).getBaseContext() : null;
                remaining = next;
            }
        }
        // Reached when no CardInflateContext was found within the limit; the caller gets its own
        // context back unchanged.
        return context;
    }

    public CardInflateContext(Context context) {
        super(context);
    }
}
