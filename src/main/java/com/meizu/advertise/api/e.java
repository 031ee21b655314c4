package com.meizu.advertise.api;

/**
 * Short name of AdResponse as the app uses it: a() is cancel().
 */
public class e extends AdResponse {
    e(AdResponse response) {
        super(response);
    }

    public void a() {
        cancel();
    }
}
