/*
 * Declares calls to refresh, query, subscribe to and read a list of QuickAction entries, including
 * a lookup by row and column.
 */
package com.meizu.assistant.api;

import com.meizu.assistant.service.module.QuickAction;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public interface QuickActionManager {

    /**
     * Source retention means the compiler drops this marker, so reflection never sees it.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Uid {
    }

    void refresh();

    void queryActions(Callback< List<QuickAction> > callback);

    List<QuickAction> getActions();

    void subscribeActions(Callback< List<QuickAction> > callback);

    List<QuickAction> getActionsInRange(int row, int column);
}
