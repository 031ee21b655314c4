/*
 * Decides which express-subscription screen to open, then closes itself. The list of unbound phone
 * numbers is fetched on the io scheduler and delivered on the main thread. There it becomes an
 * intent limited to this app's package: a non-empty list goes to the guide action with the numbers
 * attached, and an empty or null list goes to the login action. No content view is set, so the
 * activity only routes.
 */
package com.meizu.assistant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.util.ExpressUtil;

import flyme.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * @Description: 根据手机号列表跳转到快递订阅引导或登录界面
 */
public class ExpressDispatchActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The seed value is ignored; just(0) only starts the chain so that the lookup in map runs
        // on the io scheduler instead of the calling thread.
        Observable.just(Integer.valueOf(0))
                .map(new Func1<Integer, List<String>>() {
                    @Override
                    public List<String> call(Integer integer) {
                        return ExpressUtil.getUnboundPhoneNumbers(getApplicationContext());
                    }
                })
                .subscribeOn(WorkerScheduler.io)
                .observeOn(WorkerScheduler.mainThread)
                .subscribe(new Action1<List<String>>() {
                    @Override
                    public void call(List<String> stringList) {
                        openSubscribeAction(stringList);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure only a warning is logged; this path opens no screen and does
                        // not call finish.
                        Log.w("ExpressDispatchActivity", "throwable:" + throwable.getMessage());
                    }
                });
    }

    /**
     *
     * @param stringList 电话号码列表
     */
    private void openSubscribeAction(List<String> stringList) {
        Intent intent = new Intent();
        // Limiting the intent to this app's own package means only this app's activities can
        // resolve either action.
        intent.setPackage(getPackageName());

        // 有手机号，不用用户操作，直接去第二页
        if (stringList != null && stringList.size() > 0) {
            // This cast only works if getUnboundPhoneNumbers returned an ArrayList at runtime; any other
            // List type throws ClassCastException here.
            intent.putStringArrayListExtra("assistant_extra.phone_numbers", (ArrayList<String>) stringList);
            intent.setAction("com.meizu.assistant.action.SUBSCRIBE_EXPRESS_GUIDE");
        } else {
            // 没有手机号，需要手工输入
            intent.setAction("com.meizu.assistant.action.SUBSCRIBE_EXPRESS_LOGIN");
        }

        startActivity(intent);
        // Finishing right after the launch keeps this blank router out of the back stack, so Back
        // from the next screen does not return here.
        finish();
    }
}
