/*
 * Extends AdListener with a callback for each countdown value.
 */
package com.meizu.advertise.api;

/**
 * 倒计时回调
 */
public interface CountdownListener extends AdListener {

    void onCountdown(int countDown);

}
