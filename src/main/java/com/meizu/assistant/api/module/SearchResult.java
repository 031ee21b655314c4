/*
 * Describes one search hit: its SearchType, icon, display name, and the intent action, data and
 * component name values, plus a mutable extra of any type. Every field except extra is final.
 */
package com.meizu.assistant.api.module;

import android.content.ComponentName;

import com.meizu.assistant.api.type.SearchType;
import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class SearchResult {

    public final SearchType type;
    public final String icon;
    public final String name;
    public final String intentAction;
    public final String intentData;
    public final ComponentName intentComponentName;

    public Object extra;

    /**
     * Copies every field, including the extra reference itself. A null argument throws
     * NullPointerException on the first field read.
     */
    public SearchResult(SearchResult searchResult) {
        this(searchResult.type, searchResult.icon, searchResult.name, searchResult.intentAction,
                searchResult.intentData, searchResult.intentComponentName);
        this.extra = searchResult.extra;
    }

    public SearchResult(SearchType type, String icon, String name, String intentAction,
                        String intentData, ComponentName intentComponentName) {
        this.type = type;
        this.icon = icon;
        this.name = name;
        this.intentAction = intentAction;
        this.intentData = intentData;
        this.intentComponentName = intentComponentName;
    }

    @SuppressWarnings("unchecked")
    public <T> T getExtra(Class<T> clazz) {
        if (clazz.isInstance(extra)) {
            return (T) extra;
        }
        return null;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Returns the numeric code of type, for example 12 for MZ_APP.
     */
    public int getGroupType() {
        return type.toInt();
    }
}
