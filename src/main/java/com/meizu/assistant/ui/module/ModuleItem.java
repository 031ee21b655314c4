/*
 * Wraps either a news article or a quick card, never both, behind one id pair and one set of ad
 * and position queries. On a quick card article stays null, so every article-based query falls
 * back to null, false or 0.
 */
package com.meizu.assistant.ui.module;

import com.meizu.advertise.api.AdData;
import com.meizu.flyme.media.news.lite.NewsFullArticleBean;
import com.meizu.flyme.quickcardsdk.view.remote.QuickCardController;

import java.util.UUID;

/**
 * One entry of the hot news card: a news article (an ad when the article carries ad data) or a
 * quick card. newsId and cardId name the entry in clicks and exposures.
 */
public class ModuleItem {
    public NewsFullArticleBean article;
    public QuickCardController quickCard;
    public boolean isQuickCard;
    public String newsId;
    public String cardId;

    /**
     * The article must be non-null. When it has no entity id, a random UUID takes its place, so
     * newsId and cardId are never null.
     */
    public static ModuleItem fromArticle(NewsFullArticleBean article) {
        ModuleItem item = new ModuleItem();
        item.article = article;
        String id = article.getEntityUniqId();
        item.newsId = id != null ? id : UUID.randomUUID().toString();
        item.cardId = item.newsId;
        return item;
    }

    public static ModuleItem fromQuickCard(QuickCardController card) {
        ModuleItem item = new ModuleItem();
        item.quickCard = card;
        item.isQuickCard = true;
        // A quick card has no id of its own, so each call makes a new random one; the same card
        // wrapped twice gets two different ids.
        item.newsId = UUID.randomUUID().toString();
        item.cardId = item.newsId;
        return item;
    }

    public AdData getAdData() {
        return article != null ? article.getAdData() : null;
    }

    public boolean isAd() {
        return getAdData() != null;
    }

    /**
     * The slot a manually placed hot article or an ad was given in the list, 0 for none.
     */
    public int getPosition() {
        // The position is read from the article each time, not stored.
        return article != null ? article.getManualPosition() : 0;
    }

    public int getAdPosition() {
        // Same value as getPosition; ads and manual articles share one slot field.
        return getPosition();
    }

    public boolean isFixedPosition() {
        // Only positive slots count, so a manualPosition of 3 is fixed, while 0 or a negative
        // value leaves the item to the normal flow.
        return getPosition() > 0;
    }
}
