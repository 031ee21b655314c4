/*
 * One stock quote identified by its code and market, with price figures and display hints,
 * convertible to and from a Bundle. equals and hashCode use only stockCode and marketId, so two
 * beans for the same stock match even when their prices differ. updatePrice copies the changing
 * figures from such a match into this bean. isSelected and isSelfStock are not part of the Bundle
 * form.
 */
package com.meizu.assistant.remote.data;

import android.os.Bundle;
import android.support.annotation.Keep;

import java.util.Objects;

@Keep
public class StockBean {
    /**
     * equals calls stockCode.equals and marketId.equals, so both must be non-null on the bean
     * whose equals is called.
     */
    public String stockCode = "";
    public String stockName;
    public String marketId;
    public String spell;

    /**
     * Holds -1 until a price arrives through updatePrice or fromBundle.
     */
    public float nowPrice = -1;
    public float priceChange;
    public float profitPer;

    public String shownMarketAbbr;
    public int marketColor;

    public boolean isSelected;
    public boolean isSelfStock;

    public StockBean() {
    }

    /**
     * Copies the name and the three price figures. The code, market, spell, display fields and
     * selection flags keep their current values.
     */
    public void updatePrice(StockBean newStock) {
        this.stockName = newStock.stockName;
        this.nowPrice = newStock.nowPrice;
        this.priceChange = newStock.priceChange;
        this.profitPer = newStock.profitPer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StockBean stock = (StockBean) o;
        return stockCode.equals(stock.stockCode) && marketId.equals(stock.marketId);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal beans produce the same hash
        // code.
        return Objects.hash(stockCode, marketId);
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("stock_Code", stockCode);
        bundle.putString("stock_Name", stockName);
        bundle.putString("spell", spell);
        bundle.putString("market_Id", marketId);
        bundle.putString("market_code_abbr", shownMarketAbbr);
        bundle.putInt("market_code_color", marketColor);

        bundle.putFloat("stock_now_price", nowPrice);
        bundle.putFloat("stock_change_price", priceChange);
        bundle.putFloat("stock_change_percent", profitPer);

        return bundle;
    }

    /**
     * A missing key yields null for strings and 0 for numbers. For example, a bean read from an
     * empty Bundle ends up with nowPrice 0, not -1.
     */
    public void fromBundle(Bundle bundle) {
        stockCode = bundle.getString("stock_Code");
        stockName = bundle.getString("stock_Name");
        spell = bundle.getString("spell");
        marketId = bundle.getString("market_Id");
        shownMarketAbbr = bundle.getString("market_code_abbr");
        marketColor = bundle.getInt("market_code_color");

        nowPrice = bundle.getFloat("stock_now_price");
        priceChange = bundle.getFloat("stock_change_price");
        profitPer = bundle.getFloat("stock_change_percent");
    }

    /**
     * Debug text that leaves out spell, the display fields, profitPer and isSelfStock. priceChange
     * appears under the label changePrice.
     */
    @Override
    public String toString() {
        return "StockBean{" +
                "stockCode='" + stockCode + '\'' +
                ", stockName='" + stockName + '\'' +
                ", marketId='" + marketId + '\'' +
                ", nowPrice=" + nowPrice +
                ", changePrice=" + priceChange +
                ", isSelected=" + isSelected +
                '}';
    }
}
