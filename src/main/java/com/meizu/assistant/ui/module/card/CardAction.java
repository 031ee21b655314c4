/*
 * Holds one card action: id, type and display texts fixed at construction, with an enabled flag
 * and target Intent that stay mutable afterwards.
 */
package com.meizu.assistant.ui.module.card;

import android.content.Intent;

public class CardAction {
    public final long id;
    public final int type;
    public final CharSequence title;
    public final CharSequence summary;
    public final CharSequence key;

    public boolean isEnabled;
    public Intent intent;

    public CardAction(long id, int type, CharSequence title, CharSequence summary, CharSequence key, boolean isEnabled, Intent intent) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.summary = summary;
        this.key = key;
        this.isEnabled = isEnabled;
        this.intent = intent;
    }
}
