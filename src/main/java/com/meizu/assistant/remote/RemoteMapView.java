/*
 * A map card view driven through RemoteViews. Each remotable method receives a Bundle from the
 * sending side and reads it under the public key constants. The constructor resolves the host
 * context with CardInflateContext.unwrapHostContext and inflates the custom_info_window layout
 * from it. beginDelivery handles the click intent, then the user marker, then the driver marker.
 * Both marker readers write the shared pkgName field. Failures while reading a bundle are caught
 * and logged, never thrown to the caller.
 */
package com.meizu.assistant.remote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.RemotableViewMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import com.meizu.assistant.remote.util.DensityUtils;

@RemoteViews.RemoteView
public class RemoteMapView extends FrameLayout {

    private static final String TAG = "RemoteMapView";
    /**
     * These are the Bundle keys, and the sender must use the exact strings. A missing String key
     * reads as null, and a missing int key reads as 0.
     */
    public static final String USER_LOCATION = "USER_LOCATION";
    public static final String USER_MARKER_TITLE = "USER_MARKER_TITLE";
    public static final String USER_MARKER_SNIPPET = "USER_MARKER_SNIPPET";
    public static final String USER_ICON_RESOUCE_ID = "USER_ICON_RESOUCE_ID";
    private static final String DRIVER_LOCATION = "DRIVER_LOCATION";
    public static final String DRIVER_MARKER_TITLE = "DRIVER_MARKER_TITLE";
    public static final String DRIVER_MARKER_SNIPPET = "DRIVER_MARKER_SNIPPET";
    public static final String DRIVER_ICON_RESOUCE_ID = "DRIVER_ICON_RESOUCE_ID";
    public static final String MAP_CLICK_INTENT = "MAP_CLICK_INTENT";
    public static final String PKG_NAME = "PKG_NAME";
    private Intent mapClickIntent;
    /**
     * Inflated with a null parent, so it is created but not attached to this layout.
     */
    private View customInfoWindow;
    private Context appContext;
    private String pkgName;

    public RemoteMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "RemoteMapView constructor");
        initContext(context);
        init();
    }

    private void initContext(Context context) {
        appContext = CardInflateContext.unwrapHostContext(context);
        // The layout id is looked up by name in the resources of the unwrapped host context, not
        // the context passed to the constructor.
        int id_customInfoWindow = DensityUtils.getIdentifier(appContext.getResources(),5, "custom_info_window", "com.meizu.assistant");
        customInfoWindow = inflate(appContext ,id_customInfoWindow ,null);
    }

    private void init() {
    }

    @RemotableViewMethod
    public void beginDelivery(Bundle bundle) {
        // Order matters for pkgName: addUserMarker sets it first and setDriverMarker overwrites
        // it, with null if the bundle lacks PKG_NAME.
        setMapClickIntent(bundle);
        addUserMarker(bundle);
        setDriverMarker(bundle);
    }

    @RemotableViewMethod
    public void changeDriverMarker(Bundle bundle) {
        Log.d(TAG, "changeDriverMarker");
        setDriverMarker(bundle);
    }

    @RemotableViewMethod
    public void changeUserMarker(Bundle bundle) {
        addUserMarker(bundle);
    }

    public void setDriverMarker(Bundle bundle){
        // A null bundle throws on the first read and is only logged, which leaves pkgName
        // unchanged.
        try {
            String driverLatLon = bundle.getString(DRIVER_LOCATION);
            final int driverIconResouceId = bundle.getInt(DRIVER_ICON_RESOUCE_ID);
            pkgName = bundle.getString(PKG_NAME);
            String driverMarkerTitle = bundle.getString(DRIVER_MARKER_TITLE);
            String driverMarkerSnippet = bundle.getString(DRIVER_MARKER_SNIPPET);
        } catch (Exception e) {
            Log.w(TAG, "setDriverMarker", e);
        }
    }

    private void addUserMarker(Bundle bundle) {
        try {
            String userLatLon = bundle.getString(USER_LOCATION);
            final int userIconResouceId = bundle.getInt(USER_ICON_RESOUCE_ID);
            pkgName = bundle.getString(PKG_NAME);
            String userMarkerTitle = bundle.getString(USER_MARKER_TITLE);
            String userMarkerSnippet = bundle.getString(USER_MARKER_SNIPPET);
        } catch (Exception e) {
            Log.w(TAG, "addUserMarker", e);
        }
    }

    @RemotableViewMethod
    public void setMapClickIntent(Bundle bundle) {
        try {
            // A missing key gives null. A value of another type fails the cast, and the catch
            // resets the field to null, as it does for a null bundle.
            mapClickIntent = (Intent) bundle.getParcelable(MAP_CLICK_INTENT);
        } catch (Exception e) {
            mapClickIntent = null;
        }
    }

}
