/*
 * Stores a cookie string with its expires value. Nothing here compares expires to the clock, so
 * deciding when the cookie lapses is left to the caller.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class StockCookie {
    public String cookie;
    public long expires;

    @Override
    public String toString() {
        return "StockCookie{" +
                "cookie='" + cookie + '\'' +
                ", expires=" + expires +
                '}';
    }
}
