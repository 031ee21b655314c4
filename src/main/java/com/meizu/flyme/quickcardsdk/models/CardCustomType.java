/*
 * Plain constants with no data; name() and valueOf() follow the constant names, so renaming one
 * changes both.
 */
package com.meizu.flyme.quickcardsdk.models;

/**
 * Look of the in-app card views, chosen by the host.
 */
public enum CardCustomType {
    FLYME_DEFAULT,
    FLYME_GAME,
    FLYME_NEWS,
    FLYME_CALENDAR
}
