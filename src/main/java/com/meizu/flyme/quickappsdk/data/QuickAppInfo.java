/*
 * Wraps one QuickAppBean as the value that this BaseData subclass returns from getValue.
 */
package com.meizu.flyme.quickappsdk.data;

/**
 *单个快应用信息
 */

public class QuickAppInfo extends BaseData {
    private QuickAppBean value;

    @Override
    public QuickAppBean getValue() {
        return value;
    }

    public void setValue(QuickAppBean value) {
        this.value = value;
    }
}
