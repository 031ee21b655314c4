/*
 * Pairs a suggestion string with a type string; both are set by the constructor and stay publicly
 * writable.
 */
package com.meizu.assistant.api.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class SearchOnlineSugguestion {

    public String suggestion;
    public String type;

    public SearchOnlineSugguestion(String suggestion, String type) {
        this.suggestion = suggestion;
        this.type = type;
    }
}
