/*
 * Parcelable and Serializable type with no state: writeToParcel writes nothing, and CREATOR
 * returns a new empty instance.
 */
package com.rendazo.sx.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class InfoParcel implements Parcelable, Serializable {
    public static final Parcelable.Creator<InfoParcel> CREATOR = new InfoCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
