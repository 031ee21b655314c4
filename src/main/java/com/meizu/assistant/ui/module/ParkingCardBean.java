/*
 * Bean describing a parked car: location, address and accuracy, a static map and a photo each as
 * both Bitmap and Uri, connect and disconnect times, the linked device name and MAC, a distance,
 * and optional scene info in the nested SwSceneInfo. It has no logic besides toString, so any
 * consistency between the bitmaps and their URIs is up to callers.
 */
package com.meizu.assistant.ui.module;

import android.graphics.Bitmap;
import android.net.Uri;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class ParkingCardBean {
    public int parkingState;
    public String parkingLocation;
    public String parkingAddress;
    public float parkingAccuracy;
    public Bitmap staticMap;
    public Uri staticMapUri;
    public int loadMapTimes;

    public long lastConnectTime;
    public long lastDisconnectTime;
    public Bitmap parkingPhoto;
    public Uri photoUri;

    public String deviceName;
    public String deviceMac;
    public long distance;

    public SwSceneInfo sceneInfo;


    /**
     * Prints only whether the bitmaps and the map URI are present rather than their contents;
     * photoUri is not printed at all.
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer .append("ParkingCardBean{")
                .append("parkingLocation=").append(parkingLocation)
                .append(",parkingAddress=").append(parkingAddress)
                .append(",parkingAccuracy=").append(parkingAccuracy)
                .append(",lastConnectTime=").append(lastConnectTime)
                .append(",lastDisconnectTime=").append(lastDisconnectTime)
                .append(",staticMap=").append(staticMap == null ? "null" : "map exists")
                .append(",staticMapUri=").append(staticMapUri == null ? "null" : "map exists")
                .append(",loadMapTimes=").append(loadMapTimes)
                .append(",parkingPhoto=").append(parkingPhoto == null ? "null" : "photo exist")
                .append(",deviceName=").append(deviceName)
                .append(",deviceMac=").append(deviceMac)
                .append(",distance=").append(distance)
                .append(",parkingState=").append(parkingState)
                .append(",sceneInfo=").append(sceneInfo)
                .append("}");

        return buffer.toString();
    }

    /**
     * Scene details with two link fields, url and dplUrl, plus name, location, service name and
     * type; all are plain strings with no validation.
     */
    @BeanClass
    public static class SwSceneInfo {
        public String sceneName;
        public String sceneLocation;
        public String serviceName;
        public String type;
        public String url;
        public String dplUrl;

        @Override
        public String toString() {
            return "SwSceneInfo{" +
                    "sceneName='" + sceneName + '\'' +
                    ", sceneLocation='" + sceneLocation + '\'' +
                    ", serviceName='" + serviceName + '\'' +
                    ", type='" + type + '\'' +
                    ", url='" + url + '\'' +
                    ", dplUrl='" + dplUrl + '\'' +
                    '}';
        }
    }
}
