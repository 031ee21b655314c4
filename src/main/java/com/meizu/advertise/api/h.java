package com.meizu.advertise.api;

/**
 * Short name of AdInteraction as the app implements it: a() onLoadFinished, a(long) onNoAd,
 * a(String) onError, b() onExposed, c() onClick, d() release (the ad was closed).
 */
public abstract class h implements AdInteraction {
    public abstract void a();

    public abstract void a(long ts);

    public abstract void a(String errorMsg);

    public abstract void b();

    public abstract void c();

    public abstract void d();

    @Override
    public void onLoadFinished() {
        a();
    }

    @Override
    public void onNoAd(long ts) {
        a(ts);
    }

    @Override
    public void onError(String errorMsg) {
        a(errorMsg);
    }

    @Override
    public void onExposed() {
        b();
    }

    @Override
    public void onClick() {
        c();
    }

    @Override
    public void release() {
        d();
    }
}
