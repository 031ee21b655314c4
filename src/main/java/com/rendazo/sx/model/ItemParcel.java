/*
 * Stateless type that can be passed as a Parcelable. Nothing is written to the parcel, and
 * ItemCreator returns a fresh empty instance.
 */
package com.rendazo.sx.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ItemParcel implements Parcelable, Serializable {
    public static final Parcelable.Creator<ItemParcel> CREATOR = new ItemCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
