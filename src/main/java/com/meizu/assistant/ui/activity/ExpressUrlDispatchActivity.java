package com.meizu.assistant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.tools.MzFeatures;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.ui.module.ExpressCard;
import com.meizu.assistant.ui.util.ExpressUtil;

import java.lang.ref.WeakReference;

import rx.functions.Action1;
import rx.functions.Func1;

public class ExpressUrlDispatchActivity extends BaseActivity {

    /**
     * Held weakly so the background callback does not keep a closed activity alive. The callback
     * drops its result if the activity is gone, destroyed or finishing.
     */
    private WeakReference activityRef;

    private static final int TARGET_APP_UNKNOWN = 0;
    private static final int TARGET_APP_CAINIAO = 1;
    private static final int TARGET_APP_TAOBAO = 2;
    private static final int TARGET_APP_ALIPAY = 3;
    private static final int TARGET_APP_H5 = 4;
    /**
     * Written on the IO thread by resolveExpressData. It becomes TARGET_APP_H5 only when none of
     * the three checked packages is installed.
     */
    private int targetApp = TARGET_APP_UNKNOWN;

    private boolean fromCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if(intent == null){
            finish();
            return;
        }

        activityRef = new WeakReference(this);
        // Both stages capture the final intent. The Integer passed to the first function is
        // ignored.
        RxJavaUtil.postRunOnIoObserveOnMain(new Func1<Integer, ExpressCard>() {
            @Override
            public ExpressCard call(Integer flag) {
                return resolveExpressData(intent);
            }
        }, new Action1<ExpressCard>() {
            @Override
            public void call(ExpressCard express) {
                ExpressUrlDispatchActivity activity = (ExpressUrlDispatchActivity)activityRef.get();
                if(activity == null || activity.isDestroyed() || activity.isFinishing()){
                    return;
                }

                activity.dispatchExpress(intent, express);
            }
        });
    }

    private ExpressCard resolveExpressData(Intent intent){
        ExpressCard express = ExpressUtil.getExpressFromIntent(intent);
        fromCard = intent.getBooleanExtra("fromCard", false);
        // Packages are checked in a fixed order and the first installed one wins. For example,
        // with only the TAOBAO and ALIPAY packages present, targetApp becomes TARGET_APP_TAOBAO.
        if(AppUtil.isAppExist(getApplicationContext(), "com.cainiao.wireless")){
            targetApp = TARGET_APP_CAINIAO;
        }else if(AppUtil.isAppExist(getApplicationContext(), "com.taobao.taobao")){
            targetApp = TARGET_APP_TAOBAO;
        }else if(AppUtil.isAppExist(getApplicationContext(), "com.eg.android.AlipayGphone")){
            targetApp = TARGET_APP_ALIPAY;
        }else{
            targetApp = TARGET_APP_H5;
        }
        return express;
    }

    private void dispatchExpress(Intent intent, ExpressCard express){
        // A null record means nothing could be read from the intent, so the activity closes with
        // no broadcast and no click report.
        if(express == null){
            finish();
            return;
        }

        // Sent before any branch, so local listeners get the query whichever route follows.
        sendExpressQueryBroadcast(express);
        if("JD".equals(express.fromCp)){//京东物流
            startActivity(ExpressUtil.buildJdParcelIntent(this, express.mailNo));
            UsageStatics.getInstance().reportExpressItemClick(fromCard, "jd");
            finish();
        }else if("CNGG".equals(express.fromCp)){
            // For "CNGG" records the web page is used only when no handler app was found;
            // otherwise the app chosen earlier opens the parcel by cpCode and mailNo.
            if(targetApp == TARGET_APP_H5){
                openH5Page(intent);
            }else{
                openThirdPartyApp(express.cpCode, express.mailNo);
            }
            finish();
        }else if("KD-100".equals(express.fromCp)
                && !TextUtils.isEmpty(express.moreInfoUrl)
                && express.moreInfoUrl.contains("hap://app/")){
            ActivityJump.openExpressLogistics(ExpressUrlDispatchActivity.this, express.moreInfoUrl);
            finish();
        }else{
            openH5Page(intent);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Card launches on Android 10 or later close with no transition. fromCard stays false
        // until resolveExpressData has run, so an early finish keeps the default animation.
        if(fromCard && MzFeatures.isAndroid10OrLater()){
            overridePendingTransition(0, 0);
        }
    }

    private void sendExpressQueryBroadcast(ExpressCard express) {
        Intent intent = new Intent("com.meizu.assistant.action.EXPRESS_QUERY");
        ExpressUtil.putExpressExtras(intent, express);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private void openThirdPartyApp(final String expressName,final String num){
        String channel = "";
        // Only the three app targets have a case. Any other value leaves channel empty and opens
        // nothing, but a click is still reported.
        switch(targetApp){
        case TARGET_APP_ALIPAY:
            channel = "alipay";
            ActivityJump.openAlipayLogistics(this, expressName, num);
            break;
        case TARGET_APP_CAINIAO:
            channel = "guoguo";
            ActivityJump.openCainiaoLogistics(this, expressName, num);
            break;
        case TARGET_APP_TAOBAO:
            channel = "taobao";
            ActivityJump.openTaobaoLogistics(this, expressName, num);
            break;
        }
        UsageStatics.getInstance().reportExpressItemClick(fromCard, channel);
    }

    private void openH5Page(Intent intent){
        if((intent.getData() == null)){
            finish();
        }
        // EXTRA_TITLE and the "assistant.intent.extra.url" extra are handed to
        // createViewHtmlIntent. A failed start is caught and logged, and the "h5" click is
        // reported either way.
        String url = intent.getStringExtra(Intent.EXTRA_TITLE);
        Intent clickIntent = ActivityJump.createViewHtmlIntent(intent.getStringExtra
                ("assistant.intent.extra.url"), url);
        if(fromCard){
            // Transition flags are added only for launches that came from a card.
            ActivityJump.applyTransitionFlags(clickIntent);
        }
        try{
            startActivity(clickIntent);
        }catch(Exception e){
            e.printStackTrace();
        }
        UsageStatics.getInstance().reportExpressItemClick(fromCard, "h5");
    }

}
