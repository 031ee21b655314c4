/*
 * Plain bean pairing an update timestamp with a list of phone numbers; the setter keeps and the
 * getter returns the same list reference.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

import java.util.List;

@BeanClass
public class AutoRecognizeInfo {
    private long updateTime;
    private List<String> phones;
    
    public long getUpdateTime() {
        return updateTime;
    }
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
    public List<String> getPhones() {
        return phones;
    }
    public void setPhones(List<String> phones) {
        this.phones = phones;
    }
}
