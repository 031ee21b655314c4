/*
 * Publishes screen on/off changes to observers through java.util.Observable.
 */
package com.baidu.map.mecp.device;

import java.util.Observable;

/**
 * Device states the info providers observe.
 */
public class DeviceMonitor {

    /**
     * Screen on/off: observers get a Boolean, true when the screen went on.
     */
    public static class ScreenState extends Observable {

        public void onScreenChanged(boolean screenOn) {
            setChanged();
            // setChanged must come first, because notifyObservers does nothing unless the changed
            // flag is set, and it clears that flag afterward.
            notifyObservers(screenOn);
        }
    }
}
