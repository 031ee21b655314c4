/*
 * Listener registry for on/off switch state. SwitchStateCallback listeners go through
 * add/removeStateListener and BoolCallback listeners through add/removeSwitchListener, and both
 * kinds receive a boolean.
 */
package com.meizu.assistant.api.manager;

public interface SwitchManager {

    /**
     * 移除开关监听
     */
    public void removeStateListener(SwitchStateCallback intCallback);

    /**
     * 监听开关状态
     */
    public void addStateListener(SwitchStateCallback intCallback);

    /**
     * 添加开关监听
     */
    public void addSwitchListener(BoolCallback boolCallback);

    /**
     * 移除开关监听
     */
    public void removeSwitchListener(BoolCallback boolCallback);

    public interface BoolCallback {
        public void onBoolChanged(boolean status);
    }

    public interface IntCallback {
        public void onIntChanged(int value);
    }

    public interface SwitchStateCallback {
        public void onStateChanged(boolean state);
    }
}
