/*
 * Rebuilds InfoParcel instances for Android's Parcel framework, ignoring the parcel contents
 * because InfoParcel writes none.
 */
package com.rendazo.sx.model;

import android.os.Parcel;
import android.os.Parcelable;

final class InfoCreator implements Parcelable.Creator<InfoParcel> {

    @Override
    public InfoParcel createFromParcel(Parcel source) {
        return new InfoParcel();
    }

    @Override
    public InfoParcel[] newArray(int size) {
        return new InfoParcel[size];
    }
}
