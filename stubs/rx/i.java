/*
 * Stand-in for the obfuscated name of rx.Subscription (RxJava 1.3.8): b() is isUnsubscribed and
 * j_() is unsubscribe.
 */
package rx;

public interface i extends Subscription {

    default boolean b() {
        return isUnsubscribed();
    }

    default void j_() {
        unsubscribe();
    }

    static i of(final Subscription s) {
        if (s instanceof i) {
            return (i) s;
        }
        return new i() {
            @Override
            public void unsubscribe() {
                s.unsubscribe();
            }

            @Override
            public boolean isUnsubscribed() {
                return s.isUnsubscribed();
            }
        };
    }
}
