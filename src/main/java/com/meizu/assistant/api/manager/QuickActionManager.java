/*
 * Contract for loading quick actions, either directly by type and user id or through a
 * ResultCallback, plus a cached list that can be read, requested or cleared.
 */
package com.meizu.assistant.api.manager;

import com.meizu.assistant.api.ResultCallback;
import com.meizu.assistant.service.module.QuickAction;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * 快捷事项接口
 */
public interface QuickActionManager {
    /**
     * SOURCE retention means the compiler drops this marker, so it only tags uid parameters in
     * source.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Uid {
    }

    List<QuickAction> getActions(int necessaryType, @Uid int uid);

    void refresh();

    void requestActions(
            final ResultCallback<List<QuickAction>> resultCallback);

    List<QuickAction> getCachedActions();

    void requestCachedActions(
            ResultCallback<List<QuickAction>> resultCallback);

    void clearCache();
}
