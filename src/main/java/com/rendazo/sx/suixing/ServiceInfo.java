/*
 * Parcelable service entry with a name, a type and two addresses, all strings, carried in
 * SceneService's typed list. Only createFromParcel fills it, so its values are exactly what the
 * sender wrote.
 */
package com.rendazo.sx.suixing;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One service offered at a scene (e.g. parking payment), with its web and deep-link addresses.
 */
public class ServiceInfo implements Parcelable {

    private String name;
    private String type;
    private String url;
    private String dplUrl;

    public static final Creator<ServiceInfo> CREATOR = new Creator<ServiceInfo>() {
        @Override
        public ServiceInfo createFromParcel(Parcel in) {
            ServiceInfo info = new ServiceInfo();
            info.name = in.readString();
            info.type = in.readString();
            info.url = in.readString();
            info.dplUrl = in.readString();
            return info;
        }

        @Override
        public ServiceInfo[] newArray(int size) {
            return new ServiceInfo[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getDplUrl() {
        return dplUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Four strings, in the order createFromParcel reads them; Parcel carries null strings, so
        // a missing address stays null on the other side.
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(dplUrl);
    }
}
