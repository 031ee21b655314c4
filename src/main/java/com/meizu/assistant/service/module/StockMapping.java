/*
 * Holds an error code, a message and a string-to-string map from the server; the map may be null
 * and is printed whole by toString.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

import java.util.Map;

@BeanClass
public class StockMapping {
    public int errorcode;
    public String msg;
    public Map<String, String> data;

    @Override
    public String toString() {
        return "StockMapping{" +
                "errorcode=" + errorcode +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
