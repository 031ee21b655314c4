package com.rendazo.sx;

import com.rendazo.sx.suixing.SceneService;

import java.util.List;

/**
 * App-facing counterpart of ILocationListener; LocationListenerImpl forwards each call here.
 */
public interface SceneCallback {
    void onScenesLoaded(List<SceneService> services);
    void onSceneStatus(int status, String msg);
}
