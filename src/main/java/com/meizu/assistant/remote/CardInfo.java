package com.meizu.assistant.remote;

import android.support.annotation.NonNull;
import android.widget.RemoteViews;

/**
 * Equality is by card id only. Ordering groups scores into buckets 0.5 wide, compares the buckets
 * and then falls back to card id.
 */
class CardInfo implements Comparable<CardInfo> {
    public final BaseCard card;
    public boolean flagOne;
    public boolean flagTwo;
    public final String provider;
    public RemoteViews remoteViews;
    public PopupMenuParams menu = null;
    public double score = 0.0d;
    public int sortOrder = 0;

    @Override
    public int compareTo(@NonNull CardInfo obj) {
        return compareByScore(obj);
    }

    public CardInfo(BaseCard card, String provider, RemoteViews remoteViews, PopupMenuParams popupMenuParams, double score, int sortOrder) {
        this.card = card;
        this.provider = provider;
        this.remoteViews = remoteViews;
        this.menu = popupMenuParams;
        this.score = score;
        this.sortOrder = sortOrder;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CardInfo) {
            return this.card.getCardId() == ((CardInfo) obj).card.getCardId();
        }
        return false;
    }

    public int compareByScore(@NonNull CardInfo cardInfo) {
        double ownScore = this.score;
        double otherScore = cardInfo.score;
        // For example, 3.2 and 3.4 share a bucket and so compare by card id. 3.6 vs 3.0 returns 1.
        int byBucket = Double.compare(Math.floor(ownScore / 0.5d), Math.floor(otherScore / 0.5d));
        if (byBucket != 0) {
            return byBucket;
        }
        return this.card.getCardId() - cardInfo.card.getCardId();
    }

    @Override
    public String toString() {
        return "CardInfo@" + hashCode() + "{cardId=" + this.card.getCardId() + ", provider=" + this.provider + '}';
    }
}
