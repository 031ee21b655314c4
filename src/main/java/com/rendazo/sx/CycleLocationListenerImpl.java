/*
 * Binder-side listener that relays cycle status and location calls from the service to the SDK's
 * current cycleCallback, and drops them while no callback is set.
 */
package com.rendazo.sx;

import com.rendazo.sx.suixing.CycleLocationData;

class CycleLocationListenerImpl extends CycleLocationListenerStub {
    final SuixingSdk sdk;

    CycleLocationListenerImpl(SuixingSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onCycleUpdate(int resultCallback, long time, boolean isCCJS, float angle,
                              double timeDiff, String path) {
    }

    @Override
    public void onCycleStatus(int status, String msg) {
        // The field is read on each call, so a callback set or cleared later takes effect without
        // registering again.
        if(sdk.cycleCallback != null){
            sdk.cycleCallback.onCycleStatus(status,msg);
        }
    }

    @Override
    public void onCycleLocation(CycleLocationData data) {
        if(sdk.cycleCallback != null){
            sdk.cycleCallback.onCycleLocation(data);
        }
    }
}
