/*
 * Chooses which phone-binding screen to open. It loads the unbound phone numbers on the io
 * scheduler, then on the main thread starts either the guide screen with those numbers or the
 * login screen, and finishes itself. The choice is sent as an implicit action restricted to this
 * app's package. If loading throws, the error is only logged and neither screen is started.
 */
package com.meizu.assistant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.meizu.assistant.tools.MzFeatures;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.util.ExpressUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class ExpressLoginDispatchActivity extends BaseActivity {
    private static final String TAG = "ExpressLoginDispatchActivity";
    private boolean clearTaskExtra;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the async load starts, and used later in dispatch to decide whether
        // transition flags are added.
        clearTaskExtra = getIntent().getBooleanExtra("assistant_extra.BIND_EXPRESS_CLEAR_TASK", false);
        Observable.just(0).map(new Func1<Integer, List<String>>() {
            @Override
            public List<String> call(Integer integer) {
                return ExpressUtil.getUnboundPhoneNumbers(getApplicationContext());
            }
        }).subscribeOn(WorkerScheduler.io).observeOn(WorkerScheduler.mainThread).subscribe(new Action1<List<String>>() {
            @Override
            public void call(List<String> phones) {
                dispatch(phones);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.w(TAG, "throwable:" + throwable.getMessage());
            }
        });
    }

    private void dispatch(List<String> phones) {
        Intent intent = new Intent();
        // Setting the package makes the action resolve only to activities in this app.
        intent.setPackage(getPackageName());
        // A non-empty list selects the guide screen with the numbers passed along. A null or empty
        // list falls back to the login screen.
        if (phones != null && phones.size() > 0) {
            intent.putStringArrayListExtra("assistant_extra.phone_numbers", (ArrayList<String>) phones);
            intent.setAction("com.meizu.assistant.action.SUBSCRIBE_EXPRESS_GUIDE");
        } else {
            intent.setAction("com.meizu.assistant.action.SUBSCRIBE_EXPRESS_LOGIN");
        }
        // ActivityJump.applyTransitionFlags is applied only when the launching intent set the
        // clear-task extra to true.
        if (clearTaskExtra) {
            ActivityJump.applyTransitionFlags(intent);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // On Android 10 and later the activity finishes with no exit animation.
        if (MzFeatures.isAndroid10OrLater()) {
            overridePendingTransition(0, 0);
        }
    }
}
