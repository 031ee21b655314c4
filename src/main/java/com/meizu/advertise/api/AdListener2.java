package com.meizu.advertise.api;

/**
 * 广告监听2
 */

public interface AdListener2 extends AdInteraction {

    /**
     * 错误信息回调
     */
    void onError(int position);

}
