/*
 * Takes a serialized express card from the queryBean extra, parses it off the main thread, and
 * routes to a tracking screen chosen by the card's source. Parsing runs on the io scheduler and
 * the result arrives on the main thread. A weak reference is checked there so routing is skipped
 * if the activity has already gone away. Before routing, the card is serialized again and sent as
 * a local broadcast. When a card was parsed, every routing branch finishes the activity.
 */
package com.meizu.assistant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.WorkerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.meizu.assistant.api.AccountChecker;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.module.ExpressCardBean;
import com.meizu.assistant.ui.util.ExpressUtils;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * @Description: 解析快递卡片信息并跳转到对应的物流页面
 */
public class ExpressHtmlViewerActivity extends BaseActivity {

    /**
     * Held weakly so the pending Rx callback does not keep this activity reachable; it is read
     * back in the main-thread subscriber.
     */
    private WeakReference activityRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        activityRef = new WeakReference(this);

        Observable.just(Integer.valueOf(0))
                .map(new Func1<Integer, ExpressCardBean>() {
                    @Override
                    public ExpressCardBean call(Integer integer) {
                        String queryBean = intent.getStringExtra("queryBean");
                        ExpressCardBean expressCardBean = null;
                        try {
                            // A parse exception is logged and leaves the result null, and
                            // routeExpressResult does nothing for a null card.
                            expressCardBean = JSON.parseObject(queryBean, ExpressCardBean.class);
                        } catch (Exception e) {
                            Log.w("ExpressHtmlViewerActivity", "parse exception:" + e.getMessage());
                        }

                        return expressCardBean;
                    }
                })
                .subscribeOn(WorkerScheduler.io)
                .observeOn(WorkerScheduler.mainThread)
                .subscribe(new Action1<ExpressCardBean>() {
                    @Override
                    public void call(ExpressCardBean expressCardBean) {
                        // The isDestroyed and isFinishing checks stop routing from a screen the
                        // user already left while parsing was running.
                        ExpressHtmlViewerActivity activity = (ExpressHtmlViewerActivity) activityRef.get();
                        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                            return;
                        }

                        activity.routeExpressResult(intent, expressCardBean);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.w("ExpressHtmlViewerActivity", "throwable:" + throwable.getMessage());
                    }
                });
    }

    /**
     * 构建前往查询界面
     */
    private void routeExpressResult(Intent intent, ExpressCardBean expressCardBean) {

        if (expressCardBean != null) {

            // The broadcast is sent before any source check, so listeners get the query whichever
            // screen is chosen.
            broadcastQuery(expressCardBean);

            // 京东快递
            if ("JD".equals(expressCardBean.fromCp)) {
                startActivity(ExpressUtils.buildJdIntent(this, expressCardBean));
                finish();
                return;
            }

            else if ("CNGG".equals(expressCardBean.fromCp)) {
                // When the user is not logged in, this branch does not return and falls through to
                // the data URI handling below.
                if (AccountChecker.isLoggedIn()) {
                    ExpressUtils.queryExpress(this, expressCardBean.mailNo, expressCardBean.cpCode);
                    finish();
                    return;
                }
            } else if ("KD-100".equals(expressCardBean.fromCp) && !TextUtils.isEmpty(expressCardBean.moreInfoUrl) && expressCardBean.moreInfoUrl.contains("hap://app/")) {
                ExpressUtils.openHapUrl(this, expressCardBean.moreInfoUrl);
                finish();
                return;
            }

            // This is the fallback for other sources and for CNGG without login: with no data URI
            // there is nothing to load, so the screen just closes.
            if (intent.getData() == null) {
                finish();
                return;
            }

            String title = intent.getStringExtra(Intent.EXTRA_TITLE);
            // The data URI is passed as its string form, together with the EXTRA_TITLE extra,
            // which may be null.
            AccountCenterLauncher.launch(ExpressHtmlViewerActivity.this, String.valueOf(intent.getData()), title);
            finish();
        }
    }

    /**
     * 执行查询广播
     */
    @WorkerThread
    private void broadcastQuery(ExpressCardBean expressCardBean) {

        if (expressCardBean == null) {
            return;
        }

        Intent expressIntent = new Intent("com.meizu.assistant.action.EXPRESS_QUERY");
        expressIntent.setPackage(getPackageName());

        // 序列化卡片信息
        String queryInfo = "";
        // If serialization throws, the broadcast is still sent, carrying the initial empty value
        // for queryBean.
        try {
            queryInfo = JSON.toJSONString(expressCardBean);
        } catch (Exception e) {
            Log.w("ExpressHtmlViewerActivity", "buildExpressDetailIntent exception:" + e.getMessage());
        }

        expressIntent.putExtra("queryBean", queryInfo);

        // LocalBroadcastManager delivers only to receivers registered inside this app's process,
        // not system-wide.
        LocalBroadcastManager.getInstance(this).sendBroadcast(expressIntent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UsageStatics.getInstance().onPageStart("page_express_page");
    }

    @Override
    protected void onStop() {
        super.onStop();
        UsageStatics.getInstance().onPageStop("page_express_page");
    }
}
