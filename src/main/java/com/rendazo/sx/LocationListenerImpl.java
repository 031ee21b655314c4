/*
 * Relays scene results and loaded scene lists from the service to the SDK's current sceneCallback,
 * and ignores them while no callback is set.
 */
package com.rendazo.sx;

import com.rendazo.sx.suixing.SceneService;

import java.util.List;

class LocationListenerImpl extends LocationListenerStub {
    final SuixingSdk sdk;

    LocationListenerImpl(SuixingSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onResult(int resultCallback, String s) {
        // onResult reaches the app as onSceneStatus.
        if(sdk.sceneCallback != null){
            sdk.sceneCallback.onSceneStatus(resultCallback,s);
        }
    }

    @Override
    public void fillScenes(List<SceneService> list) {
        if(sdk.sceneCallback != null){
            sdk.sceneCallback.onScenesLoaded(list);
        }
    }
}
