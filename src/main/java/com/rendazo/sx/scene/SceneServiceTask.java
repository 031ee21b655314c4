/*
 * Connects an HttpPostTask response to a ResultCallback. It parses the reply with
 * SceneServiceClient.parseServiceResult, then calls onSuccess with the service list for code 0 and
 * onError otherwise.
 */
package com.rendazo.sx.scene;

import android.text.TextUtils;

import com.rendazo.sx.suixing.CycleLocationData;
import com.rendazo.sx.suixing.SceneService;

import java.util.ArrayList;
import java.util.List;

final class SceneServiceTask extends HttpPostTask {
    final ResultCallback callback;

    SceneServiceTask(ResultCallback resultCallback) {
        this.callback = resultCallback;
    }

    @Override
    public void onResult(String result) {
        // HttpPostTask delivers null on any transport or HTTP failure, and that case is reported
        // here as error -1.
        if (!TextUtils.isEmpty(result)) {
            try {
                CycleLocationData data = SceneServiceClient.parseServiceResult(result);
                List<SceneService> sg = new ArrayList<>();
                if (data.getCode() == 0) {
                    sg = data.getServices();
                    callback.onSuccess(sg);
                } else {
                    callback.onError(data.getCode(), data.getMsg());
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onError(-1, "unkown error");
            }

        } else {
            callback.onError(-1, "netWorkException");
        }
    }
}
