/*
 * Binder interface through which the service delivers a scene list and result codes to the client.
 */
package com.rendazo.sx;

import android.os.IInterface;
import android.os.RemoteException;

import com.rendazo.sx.suixing.SceneService;

import java.util.List;

public interface ILocationListener extends IInterface {

    void fillScenes(List<SceneService> scenes) throws RemoteException;

    void onResult(int code, String message) throws RemoteException;

}
