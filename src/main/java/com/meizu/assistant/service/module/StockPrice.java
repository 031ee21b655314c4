/*
 * Holds an error code, a message and a map from string keys to PriceInfo entries. Each PriceInfo
 * mixes floats (nowPrice, profitPer, priceChange) with strings (openPrice, highPrice, changeRate,
 * volume), so only the floats support arithmetic without parsing first.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

import java.util.Map;

@BeanClass
public class StockPrice {
    public int errorcode;
    public String msg;
    public Map<String, PriceInfo> data;

    @Override
    public String toString() {
        return "StockPrice{" +
                "errorcode=" + errorcode +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    @BeanClass
    public static class PriceInfo {
        /**
         * Float fields default to 0.0 when absent, which cannot be told apart from a real zero.
         */
        public float nowPrice;
        public float profitPer;
        public String stockName;
        public float priceChange;
        public String openPrice;
        public String highPrice;
        public String changeRate;
        public String volume;
        public int marketId;
        public String tag;

        /**
         * Quotes the float fields too, so a nowPrice of 1.5 prints as nowPrice='1.5'.
         */
        @Override
        public String toString() {
            return "PriceInfo{" +
                    "nowPrice='" + nowPrice + '\'' +
                    ", profitPer='" + profitPer + '\'' +
                    ", stockName='" + stockName + '\'' +
                    ", priceChange='" + priceChange + '\'' +
                    ", openPrice='" + openPrice + '\'' +
                    ", highPrice='" + highPrice + '\'' +
                    ", changeRate='" + changeRate + '\'' +
                    ", volume='" + volume + '\'' +
                    ", marketId=" + marketId +
                    ", tag='" + tag + '\'' +
                    '}';
        }

    }
}
