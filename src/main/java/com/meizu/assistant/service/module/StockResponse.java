/*
 * Base reply holding an error code and a message; StockSelfBean extends it to add a data payload.
 */
package com.meizu.assistant.service.module;

import android.support.annotation.Keep;

@Keep
public class StockResponse {
    public int errorcode;
    public String msg;
}
