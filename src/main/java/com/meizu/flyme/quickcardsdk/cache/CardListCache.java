/*
 * Keeps card item lists in memory, keyed by cache key and held by a process-wide singleton. Lists
 * are stored and returned by reference, so a caller that sorts them or changes item flags changes
 * the cached copy.
 */
package com.meizu.flyme.quickcardsdk.cache;

import com.meizu.flyme.quickcardsdk.models.CardItemModel;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 卡片数据内存缓存
 */
public class CardListCache {
    private static volatile CardListCache sInstance;

    private CardListCache() {
    }

    public static CardListCache getInstance() {
        if (sInstance == null) {
            synchronized (CardListCache.class) {
                if (sInstance == null) {
                    sInstance = new CardListCache();
                }
            }
        }
        return sInstance;
    }

    private Map<String, List<QuickCardModel>> quickCardMap = new HashMap<>();
    private Map<String, List<CardItemModel>> cardItemMap = new HashMap<>();

    public List<CardItemModel> getCardItems(String cacheKey) {
        // Returns null for a key never stored, which callers treat as a memory miss.
        return cardItemMap.get(cacheKey);
    }

    public void putCardItems(String cacheKey, List<CardItemModel> content) {
        cardItemMap.put(cacheKey, content);
    }
}
