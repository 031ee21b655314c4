/*
 * Parcelable scene carrying a type, a name, coordinates and a typed list of ServiceInfo. It is
 * nested inside CycleLocationData, and SWLocationService measures distances to its coordinates.
 * Only createFromParcel sets the fields, so the getters return exactly what the sender wrote.
 */
package com.rendazo.sx.suixing;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A scene found near the device (e.g. a car park) and the services offered there.
 */
public class SceneService implements Parcelable {

    private String sceneType;
    private String sceneName;
    /**
     * Longitude is written and read before latitude; changing the order on one side only would
     * swap the coordinates used in distance checks.
     */
    private double longitude;
    private double latitude;
    private List<ServiceInfo> serviceInfoList;

    public static final Creator<SceneService> CREATOR = new Creator<SceneService>() {
        @Override
        public SceneService createFromParcel(Parcel in) {
            SceneService scene = new SceneService();
            scene.sceneType = in.readString();
            scene.sceneName = in.readString();
            scene.longitude = in.readDouble();
            scene.latitude = in.readDouble();
            // A fresh list is created before reading, so serviceInfoList is never null after
            // unparcelling.
            scene.serviceInfoList = new ArrayList<>();
            in.readTypedList(scene.serviceInfoList, ServiceInfo.CREATOR);
            return scene;
        }

        @Override
        public SceneService[] newArray(int size) {
            return new SceneService[size];
        }
    };

    public String getSceneType() {
        return sceneType;
    }

    public String getSceneName() {
        return sceneName;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public List<ServiceInfo> getServiceInfoList() {
        return serviceInfoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order createFromParcel reads: two strings, then longitude, latitude and
        // the typed list.
        dest.writeString(sceneType);
        dest.writeString(sceneName);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeTypedList(serviceInfoList);
    }
}
