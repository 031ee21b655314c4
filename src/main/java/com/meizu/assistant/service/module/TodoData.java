/*
 * Holds one to-do entry with uuid, text, record, status, and remind, top, modify and creation
 * times.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

import java.io.Serializable;

@BeanClass
public class TodoData implements Serializable {
    /**
     * Starts at -1 rather than Java's default of 0.
     */
    public long _id = -1;
    public String uuid;
    public String text;
    public String record;
    public long remindTime;
    public long topTime;
    public long modifyTime;
    // 创建时间
    public long createTime;
    public int status;
}
