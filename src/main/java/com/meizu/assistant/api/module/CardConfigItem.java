/*
 * Named card configuration whose settings stay as a fastjson JSONObject; toString prints that
 * object through its own toString.
 */
package com.meizu.assistant.api.module;

import com.alibaba.fastjson.JSONObject;
import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class CardConfigItem {
    public String name;
    public JSONObject config;

    @Override
    public String toString() {
        return "CardConfigItem{" +
                "name='" + name + '\'' +
                ", config=" + config +
                '}';
    }
}
