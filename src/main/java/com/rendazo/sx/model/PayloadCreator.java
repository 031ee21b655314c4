/*
 * Supplies PayloadParcel instances and arrays to the Parcel framework; the parcel is never read,
 * because PayloadParcel writes no fields.
 */
package com.rendazo.sx.model;

import android.os.Parcel;
import android.os.Parcelable;

final class PayloadCreator implements Parcelable.Creator<PayloadParcel> {

    @Override
    public PayloadParcel createFromParcel(Parcel source) {
        return new PayloadParcel();
    }

    @Override
    public PayloadParcel[] newArray(int size) {
        return new PayloadParcel[size];
    }
}
