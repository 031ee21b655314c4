/*
 * Enumerates the card styles a QuickCardModel can carry in cardStyleUniqueId; NULL comes first, so
 * its ordinal is 0.
 */
package com.meizu.flyme.quickcardsdk.models;

/**
 * Card style sent by the card server as "cardStyleUniqueId".
 */
public enum CardType {
    NULL,
    GAME_LARGE_IMAGE,
    GAME_RIGHT_OVER,
    MULTI_RECENT,
    MULTI_LIMITLESS_BOTTOM,
    MULTI_BANNER,
    MULTI_GAME_COLOR,
    MULTI_TWO_IMAGE,
    MULTI_LENGTH_COLUMN_NEWS,
    MULTI_WELL,
    MULTI_SLIDE_RECOMMEND,
    BROWSER_ROW_RECOMMEND
}
