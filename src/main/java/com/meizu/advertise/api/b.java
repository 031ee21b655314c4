package com.meizu.advertise.api;

/**
 * Short name of DataChangedListener as the app implements it: a() is onChanged().
 */
public interface b extends DataChangedListener {
    void a();

    @Override
    default void onChanged() {
        a();
    }
}
