/*
 * Count bounds for one SearchType; the constructor stores minCount and maxCount as given, and no
 * ordering between them is enforced here.
 */
package com.meizu.assistant.api.module;

import com.meizu.assistant.api.type.SearchType;
import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class SearchTypeConfig {

    public final SearchType type;
    public final int minCount;
    public final int maxCount;

    public SearchTypeConfig(SearchType type, int minCount, int maxCount) {
        this.type = type;
        this.minCount = minCount;
        this.maxCount = maxCount;
    }
}
