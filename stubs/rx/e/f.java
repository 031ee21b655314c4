/*
 * Stand-in for the obfuscated name of rx.plugins.RxJavaPlugins (RxJava 1.3.8): a() is getInstance,
 * a(hook) is registerSchedulersHook.
 */
package rx.e;

import rx.plugins.RxJavaPlugins;
import rx.plugins.RxJavaSchedulersHook;

public class f {
    private static final f INSTANCE = new f();

    public static f a() {
        return INSTANCE;
    }

    public void a(RxJavaSchedulersHook hook) {
        RxJavaPlugins.getInstance().registerSchedulersHook(hook);
    }
}
