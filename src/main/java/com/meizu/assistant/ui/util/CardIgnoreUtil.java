/*
 * When the launching intent has the ignore flag set to true, starts a service in the assistant
 * package with the table URI and row id so that record is ignored; otherwise does nothing.
 */
package com.meizu.assistant.ui.util;

import android.content.Context;
import android.content.Intent;

/**
 * 忽略卡片对应的短信记录。
 */

public class CardIgnoreUtil {

    public static void ignoreCardRecord(Context ctx, String extraDbTableUri, long dataId, Intent fromIntent) {
        if(fromIntent.getBooleanExtra("assistant_extra.EXTRA_CARD_IGNORE_TICKET", false)) {
            Intent intent = new Intent("com.meizu.assistant.action.IGNORE_MMS_RECORD");
            intent.putExtra("assistant_extra.db_table_uri", extraDbTableUri);
            intent.putExtra("assistant_extra._id", dataId);
            intent.setPackage("com.meizu.assistant");
            ctx.startService(intent);
        }
    }
}
