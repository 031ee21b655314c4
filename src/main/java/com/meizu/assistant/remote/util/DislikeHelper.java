/*
 * Builds a popup menu at the anchor from the configured entry texts and calls the listener when
 * any entry is picked.
 */
package com.meizu.assistant.remote.util;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.meizu.assistant.remote.PopupMenuParams;

/**
 * The "not interested" menu of a news item: the entries come from the host's menu config, and
 * choosing one reports the dislike.
 */
public final class DislikeHelper {

    public interface DislikeListener {
        void onDislike();
    }

    private DislikeHelper() {
    }

    public static void showDialog(Context context, Context hostContext, PopupMenuParams config, View anchor,
                                  final DislikeListener listener) {
        // With no config or no entry texts, no menu is shown and the listener is never called.
        if (config == null || config.itemTexts == null || config.itemTexts.length == 0) {
            return;
        }
        PopupMenu menu = new PopupMenu(context, anchor);
        for (int i = 0; i < config.itemTexts.length; i++) {
            // Each entry's id and order are its array index, so entries appear in array order.
            menu.getMenu().add(0, i, i, config.itemTexts[i]);
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every entry leads to the same onDislike call; which entry was picked is not
                // passed on.
                listener.onDislike();
                return true;
            }
        });
        menu.show();
    }
}
