/*
 * Value object pairing a list of config strings with an update time; equality and hashing use both
 * fields.
 */
package com.meizu.assistant.api.module;

import com.meizu.assistant.tools.BeanClass;

import java.util.List;

@BeanClass
public class CardConfigBean {

    private List<String> config;
    private long updateTime;

    public List<String> getConfig() {
        return config;
    }

    public void setConfig(List<String> config) {
        this.config = config;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass() is compared, a subclass instance is never equal to a plain
        // CardConfigBean.
        if (o == null || CardConfigBean.this.getClass() != o.getClass()) return false;

        CardConfigBean that = (CardConfigBean)o;

        if (updateTime != that.updateTime) return false;
        return config != null ? config.equals(that.config) : that.config == null;

    }

    @Override
    public int hashCode() {
        int result = config != null ? config.hashCode() : 0;
        // Folds the long into the int by XORing its high and low halves; for example, updateTime
        // 0x100000001 gives 1 ^ 1 = 0.
        result = 31 * result + (int)(updateTime ^ (updateTime >>> 32));
        return result;
    }

}
