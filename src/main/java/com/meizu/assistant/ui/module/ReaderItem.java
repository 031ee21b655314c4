/*
 * Immutable value with all three strings fixed at construction. Nothing here checks type against
 * the four tags or requires extra for images.
 */
package com.meizu.assistant.ui.module;

/**
 * One block of an article in reader mode: its tag type ("title", "desc", "p" or "img"), its text
 * or image source, and for an image the stored local copy, if any.
 */
public class ReaderItem {
    public final String type;
    public final String content;
    public final String extra;

    public ReaderItem(String type, String content, String extra) {
        this.type = type;
        this.content = content;
        this.extra = extra;
    }
}
