/*
 * Holds one stored record of a url, a result code, a text payload and a timestamp. It is built
 * either fresh, stamped with the current time, or from a cursor row, and it is written back
 * through toContentValues using the same four column names.
 */
package cn.com.xy.sms.sdk.db.entity;

import android.content.ContentValues;

import cn.com.xy.sms.sdk.db.XyCursor;

public final class DataRecord implements IDataItem {
   private String url;
   private long date;
   private int code;
   private String data;

   public DataRecord() {
      this.date = System.currentTimeMillis();
   }

   /**
    * Reads the four columns by name. The date is stored as text and parsed, so a non-numeric value
    * throws NumberFormatException. Here the date comes only from the row and is not set to the
    * current time.
    */
   public DataRecord(XyCursor cursor) {
      super();
      this.code = cursor.getInt(cursor.getColumnIndex("code"));
      this.data = cursor.getString(cursor.getColumnIndex("data"));
      this.url = cursor.getString(cursor.getColumnIndex("url"));
      this.date = Long.parseLong(cursor.getString(cursor.getColumnIndex("date")));
   }

   /**
    * Returns this so calls can be chained, as setData also does.
    */
   public final DataRecord setDate(long date) {
      this.date = date;
      return this;
   }

   public final String getUrl() {
      return this.url;
   }

   public final void setCode(int code) {
      this.code = code;
   }

   public final void setUrl(String url) {
      this.url = url;
   }

   public final DataRecord setData(String data) {
      this.data = data;
      return this;
   }

   public final String getData() {
      return this.data;
   }

   public final long getDate() {
      return this.date;
   }

   public final int getCode() {
      return this.code;
   }

   /**
    * The keys match the column names the cursor constructor reads.
    */
   public final ContentValues toContentValues() {
      ContentValues values = new ContentValues();
      values.put("code", Integer.valueOf(this.code));
      values.put("url", this.url);
      values.put("date", Long.valueOf(this.date));
      values.put("data", this.data);
      return values;
   }
}
