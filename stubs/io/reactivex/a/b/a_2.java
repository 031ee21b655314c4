/*
 * Stand-in for the obfuscated name of io.reactivex.android.schedulers.AndroidSchedulers
 * (RxAndroid 2.1.1): a() is mainThread.
 */
package io.reactivex.a.b;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class a_2 {

    public static Scheduler a() {
        return AndroidSchedulers.mainThread();
    }
}
