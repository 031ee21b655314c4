/*
 * Maps a 1-based bookmark type string to its name in the bookmark_type string array, returning ""
 * when the string is empty, not a number, or out of range.
 */
package com.meizu.assistant.ui.util;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.assistant.R;

/**
 * 获取书签的类型
 */
public class BookmarkTypeUtil {


    public static String getBookmarkTypeName(Context context, String typeValue) {
        int type = 0;
        if (!TextUtils.isEmpty(typeValue)) {
            try {
                // A parse failure leaves type at 0, which becomes -1 below and returns "".
                // Example: "2" reads index 1.
                type = Integer.parseInt(typeValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String[] typeNames = context.getResources().getStringArray(R.array.bookmark_type);
        //减1,把从1开始的类型值映射到从0开始的下标
        type--;
        if (type >= 0 && type < typeNames.length) {
            return typeNames[type];
        } else {
            return "";
        }
    }
}
