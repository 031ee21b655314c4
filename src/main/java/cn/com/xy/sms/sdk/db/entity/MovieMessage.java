/*
 * Holds one cached movie entry (name, data text, a hasdata value and a timestamp) and converts it
 * to and from rows of the movie table that MovieMessageManager builds it from.
 */
package cn.com.xy.sms.sdk.db.entity;

import android.content.ContentValues;

import cn.com.xy.sms.sdk.db.XyCursor;

public final class MovieMessage implements IDataItem {
    private String data;
    private long hasData;
    private String movieName;
    private long updateTime;

    /**
     * A new entry is stamped with the current time, which MovieMessageManager's 15-day expiry
     * check compares against.
     */
    public MovieMessage() {
        this.updateTime = System.currentTimeMillis();
    }

    /**
     * Reads date and hasdata as strings and parses them with Long.parseLong, so a NULL or
     * non-numeric value in either column throws NumberFormatException.
     */
    public MovieMessage(XyCursor cursor) {
        this.data = cursor.getString(cursor.getColumnIndex("data"));
        this.movieName = cursor.getString(cursor.getColumnIndex("movie_name"));
        this.updateTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("date")));
        this.hasData = Long.parseLong(cursor.getString(cursor.getColumnIndex("hasdata")));
    }

    public final String getData() {
        return this.data;
    }

    public final void setHasData(long hasData) {
        this.hasData = hasData;
    }

    public final void setMovieName(String movieName) {
        this.movieName = movieName;
    }

    public final MovieMessage setData(String data) {
        this.data = data;
        return this;
    }

    /**
     * No _id is put, so the row key is left to the database on insert and unchanged on update.
     */
    public final ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("movie_name", this.movieName);
        values.put("hasdata", Long.valueOf(this.hasData));
        values.put("date", Long.valueOf(this.updateTime));
        values.put("data", this.data);
        return values;
    }

    public final long getUpdateTime() {
        return this.updateTime;
    }

    public final MovieMessage setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
        return this;
    }
}
