/*
 * Reads recent game entries from the history content provider and turns each row into an
 * AppRecord, newest first.
 */
package com.meizu.flyme.quickcardsdk.history;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.meizu.flyme.quickcardsdk.QuickCardManager;

import java.util.ArrayList;
import java.util.List;

public class HistoryHelper {
    public static List<AppRecords.AppRecord> queryRecentGames() {
        ContentResolver resolver = QuickCardManager.getInstance().getContext().getContentResolver();
        Uri uri = HistoryContract.HistoryUris.historyUri;
        String[] selectionArgs = new String[]{"game"};
        // The row cap rides on the sort-order string, so the provider receives "updateTime DESC
        // LIMIT 10", and the selection binds "game" to type.
        Cursor cursor = resolver.query(uri, null, "type=?", selectionArgs, "updateTime DESC LIMIT 10");
        List<AppRecords.AppRecord> recordList  = new ArrayList<AppRecords.AppRecord>();
        // A null cursor, as ContentResolver returns when no provider matches the URI, yields an
        // empty list rather than null.
        if(cursor!=null){
            while (cursor.moveToNext()){
                String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                long updateTime =   cursor.getLong(cursor.getColumnIndex("updateTime"));
                String appType = cursor.getString(cursor.getColumnIndex("type"));
                AppRecords.AppRecord record =  new AppRecords.AppRecord();
                record.setType(appType);
                record.setPackageName(packageName);
                record.setUpdateTime(updateTime);
                recordList.add(record);
                // Logs every row at error level under the tag ProviderHelper.
                Log.e("ProviderHelper", " name = "+packageName+", updateTime="+updateTime +", appType="+appType);
            }
            cursor.close();
        }
        return recordList;
    }
}
