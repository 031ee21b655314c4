/*
 * Data holder for one bookshelf entry, with two checks that treat a zero bookId as a local book.
 */
package com.meizu.assistant.api.module;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class BookShelfRecord {
    public String bookName;
    public long bookId;
    public String author;
    public String path;
    public String image;
    public String chapterName;
    public String desc;
    public boolean isRecordEmpty;

    /**
     * A bookId of 0 marks a local book, whether or not path is set.
     */
    public boolean isLocalType(){
        return bookId == 0;
    }

    /**
     * Local and empty means bookId 0 with a path that is null or empty, since TextUtils.isEmpty
     * covers both.
     */
    public boolean isLocalRecordEmpty(){
        return bookId == 0 && TextUtils.isEmpty(path);
    }

    /**
     * isRecordEmpty is left out of this text.
     */
    @NonNull
    @Override
    public String toString() {
        return "BookShelfRecord{" +
                "bookName='" + bookName + '\'' +
                ", bookId=" + bookId +
                ", author='" + author + '\'' +
                ", path='" + path + '\'' +
                ", image='" + image + '\'' +
                ", chapterName='" + chapterName + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }
}
