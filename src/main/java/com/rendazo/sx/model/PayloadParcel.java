/*
 * Empty Parcelable and Serializable type. It has no fields to write, describeContents reports no
 * file descriptors, and PayloadCreator rebuilds it.
 */
package com.rendazo.sx.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PayloadParcel implements Parcelable, Serializable {
    public static final Parcelable.Creator<PayloadParcel> CREATOR = new PayloadCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
