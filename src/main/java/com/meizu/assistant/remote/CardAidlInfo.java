/*
 * Parcelable carrier for one card: its id, type, RemoteViews content, extras, weight and flags.
 * The receiving side rebuilds it through CREATOR.
 */
package com.meizu.assistant.remote;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.RemoteViews;

/**
 * 卡片信息对象
 */

public class CardAidlInfo implements Parcelable {

    public static final Creator<CardAidlInfo> CREATOR = new Creator<CardAidlInfo>() {
        @Override
        public CardAidlInfo createFromParcel(Parcel source) {
            return new CardAidlInfo(source);
        }

        @Override
        public CardAidlInfo[] newArray(int size) {
            return new CardAidlInfo[size];
        }
    };

    public String cardId;

    public int type;

    public RemoteViews remoteViews;

    public Bundle extras;

    public CardAidlInfo(String cardId, int type, RemoteViews remoteViews, Bundle extras, double weight, int flags) {
        this.cardId = cardId;
        this.type = type;
        this.remoteViews = remoteViews;
        this.extras = extras;
        this.weight = weight;
        this.flags = flags;
    }

    public double weight;

    public int flags;

    /**
     * Fields are read in the exact order writeToParcel writes them; changing one side without the
     * other misreads every later field.
     */
    private CardAidlInfo(Parcel p) {
        cardId = p.readString();
        type = p.readInt();
        // RemoteViews is read with its own class loader and the Bundle with this class's loader.
        remoteViews = p.readParcelable(RemoteViews.class.getClassLoader());
        extras = p.readBundle(getClass().getClassLoader());
        weight = p.readDouble();
        flags = p.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardId);
        dest.writeInt(type);
        dest.writeParcelable(remoteViews, flags);
        dest.writeBundle(extras);
        dest.writeDouble(weight);
        // The parameter flags shadows the field, so the field is written as this.flags, while the
        // parameter goes only to writeParcelable.
        dest.writeInt(this.flags);
    }

}
