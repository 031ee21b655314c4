/*
 * Wraps a list of QuickAppBean entries as the BaseData value; the getter and setter pass the list
 * reference through unchanged.
 */
package com.meizu.flyme.quickappsdk.data;

import java.util.List;

public class QuickAppInfos extends BaseData {
    private List<QuickAppBean> value;

    @Override
    public List<QuickAppBean> getValue() {
        return value;
    }

    public void setValue(List<QuickAppBean> value) {
        this.value = value;
    }
}
