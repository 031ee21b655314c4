/*
 * Holds a stock search reply: an int error code and the list of matching StockBean entries.
 * toString wraps the numeric error code in quotes.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.remote.data.StockBean;
import com.meizu.assistant.tools.BeanClass;

import java.util.List;

@BeanClass
public class SearchStockResult {
    public int errorCode;
    public List<StockBean> data;

    @Override
    public String toString() {
        return "SearchStockResult{" +
                "errorCode='" + errorCode + '\'' +
                ", data=" + data +
                '}';
    }
}
