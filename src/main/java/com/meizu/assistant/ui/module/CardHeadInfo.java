/*
 * Card header holder pairing a RegardBean, created eagerly so it is never null after construction,
 * with an int infoType that createDefault sets to 0.
 */
package com.meizu.assistant.ui.module;

import com.meizu.assistant.service.module.RegardBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CardHeadInfo {
    /**
     * Source retention means the annotation is dropped at compile time and does not restrict which
     * values infoType can hold.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface HeadInfoType {
    }

    public RegardBean regard = new RegardBean();
    public @HeadInfoType
    int infoType = 0;

    public static CardHeadInfo createDefault() {
        CardHeadInfo cardHeadInfo = new CardHeadInfo();
        cardHeadInfo.infoType = 0;
        return cardHeadInfo;
    }

    @Override
    public String toString() {
        return "CardHeadInfo{" +
                "regard=" + regard +
                ", infoType=" + infoType +
                '}';
    }
}
