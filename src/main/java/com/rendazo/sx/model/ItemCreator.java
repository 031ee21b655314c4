/*
 * Recreates ItemParcel objects for Android parceling; the source parcel is not read, since
 * ItemParcel writes no data.
 */
package com.rendazo.sx.model;

import android.os.Parcel;
import android.os.Parcelable;

final class ItemCreator implements Parcelable.Creator<ItemParcel> {

    @Override
    public ItemParcel createFromParcel(Parcel source) {
        return new ItemParcel();
    }

    @Override
    public ItemParcel[] newArray(int size) {
        return new ItemParcel[size];
    }
}
