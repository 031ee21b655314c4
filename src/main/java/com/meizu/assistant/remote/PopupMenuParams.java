/*
 * Holds the settings of a card popup menu (item intents, ids and texts, theme, menu and layout
 * ids, background and offsets) and converts them to and from a Bundle under fixed string keys.
 */
package com.meizu.assistant.remote;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class PopupMenuParams {

    public ArrayList<PendingIntent> itemPendingIntents;
    public ArrayList<Intent> itemIntents;
    public int themeId;
    public int popupMenuId;
    public int popupLayoutId;
    public int[] itemIds;
    public String[] itemTexts;
    public int xOffset;
    public int yOffset;
    public int popupWindowBgId;

    /**
     * Each key here must match the one readFromBundle uses; null lists and arrays are stored as
     * null values.
     */
    public void writeToBundle(Bundle param) {
        param.putParcelableArrayList("item_pending_intents", itemPendingIntents);
        param.putParcelableArrayList("item_intents", itemIntents);
        param.putInt("theme_id", themeId);
        param.putInt("popup_menu_id", popupMenuId);
        param.putInt("popup_layout_id", popupLayoutId);
        param.putIntArray("item_id", itemIds);
        param.putStringArray("item_text", itemTexts);
        param.putInt("xoffset", xOffset);
        param.putInt("yoffset", yOffset);
        param.putInt("popup_window_bg_id", popupWindowBgId);
    }

    /**
     * Keys absent from the Bundle leave the ints at 0 and the lists or arrays at null, since
     * getInt and the array getters return those defaults.
     */
    public void readFromBundle(Bundle param) {
        itemPendingIntents = param.getParcelableArrayList("item_pending_intents");
        itemIntents = param.getParcelableArrayList("item_intents");
        themeId = param.getInt("theme_id");
        popupMenuId = param.getInt("popup_menu_id");
        popupLayoutId = param.getInt("popup_layout_id");
        itemIds = param.getIntArray("item_id");
        itemTexts = param.getStringArray("item_text");
        xOffset = param.getInt("xoffset");
        yOffset = param.getInt("yoffset");
        popupWindowBgId = param.getInt("popup_window_bg_id");
    }

    /**
     * A null bundle yields an object with all fields at their defaults, the same as reading an
     * empty Bundle.
     */
    public static PopupMenuParams fromBundle(Bundle bundle) {
        if (bundle == null) {
            return new PopupMenuParams();
        } else {
            PopupMenuParams popupMenuParams = new PopupMenuParams();
            popupMenuParams.readFromBundle(bundle);
            return popupMenuParams;
        }
    }

    /**
     * A null param yields an empty Bundle, so fromBundle(toBundle(null)) returns all-zero ints and
     * null lists and arrays.
     */
    public static Bundle toBundle(PopupMenuParams param) {
        if (param == null) {
            return new Bundle();
        } else {
            Bundle bundle = new Bundle();
            param.writeToBundle(bundle);
            return bundle;
        }
    }

}
