/*
 * Stand-in for the obfuscated name of rx.schedulers.Schedulers (RxJava 1.3.8): a(Executor) is from,
 * c() is io.
 */
package rx.f;

import java.util.concurrent.Executor;

import rx.f_2;
import rx.schedulers.Schedulers;

public class a_2 {

    public static f_2 a(Executor executor) {
        return new f_2(Schedulers.from(executor));
    }

    public static f_2 c() {
        return new f_2(Schedulers.io());
    }
}
