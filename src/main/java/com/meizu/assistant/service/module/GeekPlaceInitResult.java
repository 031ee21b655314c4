/*
 * Wraps one uuid string behind a getter and setter that store and return it unchanged, with no
 * checks.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

// 请求初始化后的返回结果数据

@BeanClass
public class GeekPlaceInitResult
{
    private String uuid; // 初始化成功返回的唯一标识

    public String getUuid() {
        return uuid;
    }

    public void setUuid(final String uuid) {
        this.uuid = uuid;
    }
}
