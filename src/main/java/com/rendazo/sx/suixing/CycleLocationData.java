/*
 * Parcelable reply passed across the binder, carrying a code, a message and a typed list of
 * SceneService. Both the write side and the read side handle them in that fixed order.
 */
package com.rendazo.sx.suixing;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A scene-service reply: code (0 = success), message and the services found.
 */
public class CycleLocationData implements Parcelable {

    private int code;
    private String msg;
    private List<SceneService> services;

    public static final Creator<CycleLocationData> CREATOR = new Creator<CycleLocationData>() {
        @Override
        public CycleLocationData createFromParcel(Parcel in) {
            CycleLocationData data = new CycleLocationData();
            data.code = in.readInt();
            data.msg = in.readString();
            // services is given a new list before reading, so an unparcelled object never has null
            // services.
            data.services = new ArrayList<>();
            in.readTypedList(data.services, SceneService.CREATOR);
            return data;
        }

        @Override
        public CycleLocationData[] newArray(int size) {
            return new CycleLocationData[size];
        }
    };

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<SceneService> getServices() {
        return services;
    }

    public void setServices(List<SceneService> services) {
        this.services = services;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match createFromParcel exactly: an int, then a string, then the typed list. A new
        // field has to be added at the same position on both sides.
        dest.writeInt(code);
        dest.writeString(msg);
        dest.writeTypedList(services);
    }
}
