/*
 * Stand-in for the obfuscated name of rx.android.schedulers.AndroidSchedulers (RxAndroid 1.2.1):
 * a() is mainThread, a(Looper) is from.
 */
package rx.a.b;

import android.os.Looper;

import rx.android.schedulers.AndroidSchedulers;
import rx.f_2;

public class a_2 {

    public static f_2 a() {
        return new f_2(AndroidSchedulers.mainThread());
    }

    public static f_2 a(Looper looper) {
        return new f_2(AndroidSchedulers.from(looper));
    }
}
