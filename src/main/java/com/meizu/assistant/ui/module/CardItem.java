/*
 * Static factories build every row, and the view type decides which fields matter. Resource rows
 * carry ids, and text rows carry strings and image URLs. Both kinds share key, the intent's action
 * and the checked state through the private of helper.
 */
package com.meizu.assistant.ui.module;

import android.content.Intent;

/**
 * One row of the card settings list: the login row (type 6), a group header (7 added, 8 not added,
 * 9 fixed) or a card (1 added, 3 not added, 4 fixed), with what the detail page shows of it.
 */
public class CardItem {
    /**
     * Rows are told apart only by this value. Nothing checks it against the types listed above, so
     * a factory given 2 builds a row of type 2.
     */
    public int viewType;
    public String key;
    public String action;
    /**
     * Set only by createFromRes. Rows from createFromText leave the ids at 0 and fill title,
     * summary and the URLs instead, so rendering must look at one pair or the other.
     */
    public int titleId;
    public int summaryId;
    public int iconId;
    public int examplePicId;
    public String title;
    public String summary;
    public String iconUrl;
    public String examplePicUrl;
    /**
     * Only createFromRes fills this, so it is null on text rows.
     */
    public String cardAppPkg;
    public boolean checked;

    public static CardItem ofType(int viewType) {
        CardItem item = new CardItem();
        item.viewType = viewType;
        return item;
    }

    public static CardItem createTopItem() {
        // Type 6 is the login row; it has no key, action or text, and checked is false.
        return ofType(6);
    }

    public static CardItem createHeader(int viewType) {
        return ofType(viewType);
    }

    public static CardItem createFromRes(int titleId, int summaryId, Intent intent, String key, int iconId,
                                         int examplePicId, int viewType, String cardAppPkg, boolean checked) {
        CardItem item = of(intent, key, viewType, checked);
        item.titleId = titleId;
        item.summaryId = summaryId;
        item.iconId = iconId;
        item.examplePicId = examplePicId;
        item.cardAppPkg = cardAppPkg;
        return item;
    }

    public static CardItem createSettingItem(int titleId, int summaryId, Intent intent, String key, int iconId,
                                             int examplePicId, int viewType, String cardAppPkg, boolean checked) {
        // Identical to createFromRes; both names lead to the same fields.
        return createFromRes(titleId, summaryId, intent, key, iconId, examplePicId, viewType, cardAppPkg, checked);
    }

    public static CardItem createFromText(String title, String summary, Intent intent, String key, int viewType,
                                          boolean checked, String iconUrl, String examplePicUrl) {
        CardItem item = of(intent, key, viewType, checked);
        item.title = title;
        item.summary = summary;
        item.iconUrl = iconUrl;
        item.examplePicUrl = examplePicUrl;
        return item;
    }

    public static CardItem createTemplateItem(String title, String summary, Intent intent, String key, int viewType,
                                              boolean checked, String iconUrl, String examplePicUrl) {
        // Identical to createFromText.
        return createFromText(title, summary, intent, key, viewType, checked, iconUrl, examplePicUrl);
    }

    private static CardItem of(Intent intent, String key, int viewType, boolean checked) {
        CardItem item = ofType(viewType);
        // Only the action string is kept, not the whole intent; a null intent leaves action null.
        item.action = intent != null ? intent.getAction() : null;
        item.key = key;
        item.checked = checked;
        return item;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        // Covers only type, key and checked, which is enough to tell rows apart in logs.
        return "CardItem{viewType=" + viewType + ", key='" + key + "', checked=" + checked + '}';
    }
}
