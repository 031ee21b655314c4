/*
 * Extends StockResponse with a DataBean that holds an untyped index list and a selfStock list of
 * StockBean entries. toString prints the inherited errorcode and msg before data, which prints
 * through DataBean's own toString.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.remote.data.StockBean;
import com.meizu.assistant.tools.BeanClass;

import java.util.List;

@BeanClass
public class StockSelfBean extends StockResponse {

    public DataBean data;

    @Override
    public String toString() {
        return "StockSelfBean{" +
                "errorcode=" + errorcode +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    @BeanClass
    public static class DataBean {
        /**
         * Declared as List<Object>, so elements come back untyped and must be cast before use.
         */
        public List<Object> index;
        public List<StockBean> selfStock;

        @Override
        public String toString() {
            return "DataBean{" +
                    "index=" + index +
                    ", selfStock=" + selfStock +
                    '}';
        }
    }
}
