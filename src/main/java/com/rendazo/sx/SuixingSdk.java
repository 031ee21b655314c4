/*
 * Process-wide entry point that starts and binds the location service and connects app callbacks
 * to it. init builds the single instance, which reads the app id and key from manifest metadata
 * and binds only when both are present. SuixingServiceConnection later stores the service
 * interface in locationManager and calls registerListeners. Scene and cycle events arrive on the
 * two listener objects and are forwarded to sceneCallback and cycleCallback, so those fields are
 * shared with the connection and listener classes.
 */
package com.rendazo.sx;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.os.RemoteException;
import android.text.TextUtils;

import com.rendazo.sx.positioning.ProcessUtil;
import com.rendazo.sx.service.SWLocationService;

public class SuixingSdk {
    /**
     * volatile so that the double-checked lock in init publishes a fully built instance to other
     * threads.
     */
    private static volatile SuixingSdk instance;
    private Context context;

    private String appKey;
    private String appId;

    private SuixingServiceConnection serviceConnection;

    ILocationManager locationManager;
    SceneCallback sceneCallback;
    CycleLocationCallback cycleCallback;

    /**
     * Created once per instance and reused, so every registration hands the service the same
     * binder.
     */
    private ICycleLocationListener cycleListenerImpl = new CycleLocationListenerImpl(this);
    private ILocationListener listenerImpl = new LocationListenerImpl(this);
    boolean backgroundEnabled = false;

    /**
     * Returns null before init and after destroy.
     */
    public static SuixingSdk getInstance(){
        return instance;
    }

    /**
     * Later calls are ignored while an instance exists, even when they pass another Context.
     */
    public static void init(Context context){
        if(instance == null){
            synchronized (SuixingSdk.class){
                if(instance == null){
                    instance = new SuixingSdk(context,false);
                }
            }
        }
    }

    private SuixingSdk(Context context,boolean backgroundEnabled){
        // Using the application context keeps the singleton from holding an Activity for its whole
        // lifetime.
        this.context = context.getApplicationContext();
        this.backgroundEnabled = backgroundEnabled;
        loadMetaData();
        String msg = null;
        // If the key or id is missing, the message goes to SdkLog and the service is never bound,
        // so locationManager stays null and no callbacks arrive.
        if(TextUtils.isEmpty(appKey)){
            msg = "app key is null,please check your client key in AndroidManifest.xml file";
        }else if(TextUtils.isEmpty(appId)){
            msg = "app id is null,please check your client key in AndroidManifest.xml file";
        }else {
            bindLocationService();
            return;
        }
        SdkLog.logError(msg);
    }

    private void bindLocationService() {
        Intent intent = new Intent(context, SWLocationService.class);
        try {
            // The service is started as well as bound, so it keeps running after unbind until
            // destroy calls stopService.
            context.startService(intent);
            if(serviceConnection == null){
                serviceConnection = new SuixingServiceConnection(this);
            }
            context.bindService(intent,serviceConnection,Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadMetaData() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // If metaData is null or the lookup fails, the exception is printed and both fields
            // stay null, which the constructor then reports.
            appId = info.metaData.getString("com.rendazo.sx.APP_ID");
            appKey = info.metaData.getString("com.rendazo.sx.APP_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the service connects and registers listeners for callbacks set before binding
     * finished, each one only when its callback is set.
     */
    final void registerListeners(){
        if(sceneCallback != null){
            if(locationManager != null){
                try {
                    locationManager.registerListener(listenerImpl);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        if(cycleCallback != null){
            if(locationManager != null){
                try {
                    locationManager.registerCycleListener(cycleListenerImpl);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setSceneCallback(SceneCallback sceneCallback) {
        if(sceneCallback == null) throw new IllegalArgumentException("请传入非空的" + LocationListener.class.getSimpleName() + "!");
        // Registers at once if already connected; otherwise registerListeners does it on connect.
        this.sceneCallback = sceneCallback;
        if(locationManager != null) {
        	try {
				locationManager.registerListener(listenerImpl);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
    }
    
    public synchronized boolean isWithinRange(double latitude,double longitude) {
    	boolean withinrange = false;
    	try{
    	// Returns false without asking the service when the service is not running, and false when
    	// locationManager is still null.
    	if(ProcessUtil.isServiceRunning(context, "com.rendazo.sx.service.SWLocationService")){
    		if(locationManager != null){
    		 withinrange  = locationManager.isWithinRange(latitude, longitude);
    		}
    		return  withinrange;
    	}else{
    		return false;
    	}
        }catch (Exception e){
           	SdkLog.logError(e.toString());
           	e.printStackTrace();
           	return withinrange;
        }
    }

    public void unregisterSceneCallback() {
        sceneCallback = null;
        if(locationManager != null){
			try {
				locationManager.unregisterListener();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
        }
    }

    public void destroy(){
        // After this, init can create a fresh instance. This unregisters the scene listener, stops
        // and unbinds the service, but does not call locationManager.destroy.
        instance = null;
        if(locationManager != null){
            try {
                locationManager.unregisterListener();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if(serviceConnection != null){
            context.stopService(new Intent(context, SWLocationService.class));
            context.unbindService(serviceConnection);
        }
    }
}
