/*
 * Runs as a pool task that queries tb_regex for one scene id and regex type and writes each row
 * into the shared ParseItemManager.regexByMatchId map, so loaded entries become visible to that
 * map's other users.
 */
package cn.com.xy.sms.sdk.db;

import android.database.sqlite.SQLiteDatabase;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.threads.ThreadPools;

// Loads the regexes of one scene and regex type into ParseItemManager, keyed by match id.
final class RegexItemLoader implements Runnable {
   private String sceneId;
   private int regexType;

   RegexItemLoader(String sceneId, int regexType) {
      this.sceneId = sceneId;
      this.regexType = regexType;
   }

   @Override
   public final void run() {
      ThreadPools.nameCurrentThread("xy-service-data-query", 0);
      XyCursor cursor = null;
      SQLiteDatabase database = null;

      try {
         database = DBManager.getSQLiteDatabase();
         if(database != null) {
            String[] columns = new String[]{"regex_text", "match_id"};
            // Both filter values bind as strings, so the type becomes text, e.g. 3 becomes "3".
            String[] selectionArgs = new String[]{this.sceneId, String.valueOf(this.regexType)};
            Constant.getContext();
            cursor = DBManager.query("tb_regex", columns, "scene_id = ?  and regex_type = ?", selectionArgs);
            if(cursor != null) {
               while(cursor.moveToNext()) {
                  // Indexes follow the columns array: 1 is match_id (key), 0 is regex_text; a
                  // repeated match id overwrites the earlier entry.
                  ParseItemManager.regexByMatchId.put(cursor.getString(1), cursor.getString(0));
               }
            }
         }
      } catch (Throwable e) {
         // query errors are ignored; resources are released below
      } finally {
         // Runs even after a caught failure; the cursor is closed before the database is released.
         if(cursor != null) {
            XyCursor.closeCursor(cursor, false);
         }
         DBManager.close(database);
      }

   }
}
