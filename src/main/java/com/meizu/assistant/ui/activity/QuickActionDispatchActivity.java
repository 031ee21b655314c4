/*
 * Handles a tap on a quick action by reading the launch intent's extras into a QuickActionInfo and
 * dispatching it on a worker thread. The app may be missing, which triggers an install broadcast;
 * other paths open WeChat shortcuts or mini programs, launch a hap quick app, or start the stored
 * intent. The dispatch result, delivered on the main thread, decides whether the activity finishes
 * at once. The WeChat login path returns false, so finishing is left to a delayed service check or
 * to LoginStateListener. The static sWeiXinLogin flag and sLoginStateListener are shared by every
 * instance and by those callbacks.
 */
package com.meizu.assistant.ui.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.manager.LocalDataManager;
import com.meizu.assistant.remote.util.MiniAppUtil;
import com.meizu.assistant.service.base.WxAppManager;
import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.tools.IntentHelper;
import com.meizu.assistant.tools.UserHandleWrapper;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.util.api.MMOpenApiCaller;
import com.meizu.net.pedometerprovider.util.Logger;

import flyme.support.v7.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 此Activity用于处理快捷事项的点击响应
 */
public class QuickActionDispatchActivity extends AppCompatActivity
{
    private static final String TAG = "QuickActionDispatchActivity";
    /**
     * Starts true. LoginStateListener sets it to false when a login screen is seen, and each new
     * WeChat login dispatch sets it back to true.
     */
    private static boolean sWeiXinLogin = true;
    /**
     * Listener for the current WeChat login attempt, static so that a later dispatch and onDestroy
     * can reach the one registered last.
     */
    private static  LocalDataManager.StringArrayCallback sLoginStateListener;
    /**
     * Subscription of the dispatch started in onCreate, kept so onDestroy can stop its finish
     * callback.
     */
    private Subscription mSubscription;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null)
        {
            finish();
            return;
        }

        final Application application = getApplication();
        // Passed to the static pipelines so that pending work holds the activity only weakly and
        // can see whether it is already gone.
        final WeakReference<QuickActionDispatchActivity> reference = new WeakReference<>(this);
        final QuickActionInfo quickActionInfo = parseIntent(intent);
        mSubscription = startDispatch(application, reference, quickActionInfo);
    }

    /**
     * Missing extras come back as null, and isNeedLogin defaults to false, so completeness is
     * checked later by isIncomplete rather than here.
     */
    private QuickActionInfo parseIntent(Intent intent) {
        final String pkg = intent.getStringExtra("pkg");
        final String appName = intent.getStringExtra("appName");
        final String originIntent = intent.getStringExtra("originIntent");
        final Intent parsedIntent = intent.getParcelableExtra("parsedIntent");
        final String actionFlag = intent.getStringExtra("actionFlag");
        final boolean isNeedLogin = intent.getBooleanExtra("isNeedLogin", false);
        final String appOriginId = intent.getStringExtra("appOriginId");
        final String pagePath = intent.getStringExtra("pagePath");
        return new QuickActionInfo(pkg, appName, parsedIntent, originIntent, actionFlag, isNeedLogin, appOriginId, pagePath);
    }

    /**
     * Runs dispatchAction once on WorkerScheduler.single and handles its result on the main
     * thread, so package checks and the start of other apps stay off the UI thread.
     */
    private static Subscription startDispatch(final Application application, final WeakReference<QuickActionDispatchActivity> reference,
                                   @NonNull final QuickActionInfo quickActionInfo)
    {
        return Observable
                .just(0).map(
                        new Func1<Integer, Boolean>(){
                            @Override
                            public Boolean call(Integer v)
                            {
                                return dispatchAction(application, reference, quickActionInfo);
                            }
                        })
                .asObservable().subscribeOn(WorkerScheduler.single)
                .observeOn(WorkerScheduler.mainThread).subscribe(
                        new Action1<Boolean>()
                        {
                            @Override
                            public void call(Boolean finish)
                            {
                                final QuickActionDispatchActivity activity = reference.get();
                                // Only a true result finishes the activity, and only if it still
                                // exists; false is returned just by the WeChat login path, which
                                // finishes the activity itself.
                                if (Boolean.TRUE.equals(finish) && activity != null && !activity.isDestroyed()) {
                                    activity.finish();
                                }
                            }
                        });
    }

    /**
     * Returns true when the activity can finish now and false when a later callback will finish
     * it. Cases are tried in order: incomplete info, app not installed, WeChat shortcut or mini
     * program, missing intent, WeChat needing login, hap quick app, then any other intent.
     */
    private static boolean dispatchAction(final Application application, final WeakReference<QuickActionDispatchActivity> reference,
                                          @NonNull final QuickActionInfo quickActionInfo)
    {
        // Also guarantees actionFlag is non-empty, so the string switch below never sees null.
        if (quickActionInfo.isIncomplete()) {
            return true;
        }

        final String pkg = quickActionInfo.pkg;
        if (! AppUtil.isAppExist(application, pkg))
        {
            Log.d(TAG, "start app install dialog");
            Intent intent = new Intent("com.meizu.assistant.action.QUICK_ACTION_APP_INSTALL");
            intent.putExtra("pkg_name", quickActionInfo.pkg);
            intent.putExtra("app_name", quickActionInfo.appName);
            // The install prompt is shown by whatever local receiver handles this action; the
            // activity finishes either way.
            LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
            return true;
        }

        final boolean isWxApp = "com.tencent.mm".equals(pkg);
        if (isWxApp)
        {
            int wxApiLevel = MMOpenApiCaller.getWeChatApiLevel(application);
            String action_id = quickActionInfo.actionFlag;
            Log.d(TAG, "apiLevel:" + wxApiLevel + ",action_id:" + action_id);
            // Scan needs WeChat API level 2 or higher, and offline pay needs level 8 and a retCode
            // of 1. Any other flag, a lower level or a failed result breaks out and falls through
            // to the mini program and intent paths.
            switch (action_id)
            {
                case "微信/扫一扫":
                    if (wxApiLevel >= 2){
                        Log.d(TAG, "openMMScanner success");
                        MMOpenApiCaller.openMMScanner(application);
                        return true;
                    }
                    break;
                case "微信/收付款":
                    if (wxApiLevel >= 8){
                        MMOpenApiCaller.OfflinePayResult result = MMOpenApiCaller.openOfflinePay(application, "YOUR_WX_APP_ID", true);
                        Log.d(TAG, "ret:" + result.retCode);
                        if (result.retCode == 1)
                        {
                            Log.d(TAG, "open offlinePay success");
                            return true;
                        }
                    }
                    Log.d(TAG, "offlinePay not support");
                    break;
            }

            final String appOriginId = quickActionInfo.appOriginId;
            // A non-empty origin id ends WeChat handling here and returns true even when mini
            // programs are not supported, in which case nothing is launched.
            if (!TextUtils.isEmpty(appOriginId))
            {
                final WxAppManager wxAppManager = WxAppManager.getInstance(application);
                if (wxAppManager.isWxAppSupported())
                {
                    Log.i(TAG, "start ride mini program");
                    wxAppManager.launchMiniProgram(appOriginId, quickActionInfo.pagePath);
                }
                return true;
            }
        }

        final Intent intent = quickActionInfo.intent;
        if (intent == null) {
            return true;
        }
        // Targets the intent at the current user before any of the branches below start it.
        IntentHelper.setTargetUserId(intent, UserHandleWrapper.myUserId());

        if (isWxApp && quickActionInfo.needLogin)
        {
            // Reset for each login dispatch so that a login screen seen on an earlier attempt does
            // not block this one.
            sWeiXinLogin = true;
            final WxAppManager wxAppManager = WxAppManager.getInstance(application);
            final boolean isLoggedIn = wxAppManager.isLoggedIn();
            if (isLoggedIn) {
                Log.i(TAG, "weixin login, startWeixin QuickAction");
                startWeiXinQuickAction(application, quickActionInfo.originIntent);
                return true;
            }
            Log.i(TAG, "startWeixin QuickAction need login account");
            // WeChat is not logged in, so the stored intent is started first. The original
            // shortcut is replayed only after the delay below finds WeChat's services running.
            startActivitySafely(application, intent);
            // The previous listener, if any, is passed to requestAllStringArrays before the field
            // is replaced and the new listener is registered with requestStringArray.
            if (sLoginStateListener != null) {
                ServiceLocator.getReminderManager().requestAllStringArrays(sLoginStateListener);
            }
            sLoginStateListener = new LoginStateListener(reference);
            ServiceLocator.getReminderManager().requestStringArray(sLoginStateListener);
            boolean isWxRunning = AppUtil.isAppRunning(application, "com.tencent.mm");
            // A running WeChat gets a 500 ms wait, a cold one 3500 ms, before its services are
            // checked.
            finishAfterDelay(application, reference, (long)(isWxRunning ? 500 : 3500), quickActionInfo.originIntent);
            return false;
        }
        else if ("com.meizu.flyme.directservice".equals(pkg))
        {
            Log.i(TAG, "start MiniApp QuickAction");
            Uri intent_params = intent.getData();
            if (intent_params != null) {
                boolean isMiniGame = Boolean.parseBoolean(intent_params.getQueryParameter("is_mini_game"));
                String fullPath = intent_params.toString();
                fullPath = fullPath.replace("hap://app/", "");

                // After the prefix is stripped, "com.example.game/page?x=1" splits at the first
                // slash into package "com.example.game" and activity "/page?x=1". With no slash
                // the whole string is the package and the activity is empty.
                int index = fullPath.indexOf("/");
                if (index < 0) {
                    index = fullPath.length();
                }
                String packageName = fullPath.substring(0, index);
                String activity = fullPath.substring(index);
                MiniAppUtil.launchQuickApp(application, packageName, activity, "quickaction", isMiniGame);
            }

            // With no data URI nothing is launched, but the activity still finishes.
            return true;
        }
        else
        {
            Log.d(TAG, "start no-weixin QuickAction");
            startActivitySafely(application, intent);
            return true;
        }
    }

    /**
     * Waits the given delay, checks WeChat's services on the worker scheduler, then on the main
     * thread replays the original intent when they are running. The activity finishes in both
     * cases, so this is the fallback finish for the login path.
     */
    private static void finishAfterDelay(final Application application, final WeakReference<QuickActionDispatchActivity> reference,
                                         final long delay, final String originIntent)
    {
        Observable
                .timer(delay, TimeUnit.MILLISECONDS).map(
                        new Func1<Long, Boolean>()
                        {
                            @Override
                            public Boolean call(Long v)
                            {
                                return isWeiXinServiceRunning(application);
                            }
                        })
                .asObservable().subscribeOn(WorkerScheduler.single)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Action1<Boolean>(){
                    @Override
                    public void call(Boolean result) {
                        if (result.booleanValue()) {
                            startWeiXinQuickAction(application, originIntent);
                        }
                        final Activity activity1 = reference.get();
                        if (activity1 != null && !activity1.isDestroyed()) {
                            activity1.finish();
                        }
                    }
                });
    }

    private static void startWeiXinQuickAction(Context context, String origin_intent) {
        // Once LoginStateListener has seen a login screen, replays are skipped until the next
        // login dispatch sets the flag back to true.
        if (!sWeiXinLogin) {
            Logger.log(TAG, "startWxQuickAction not login");
            return;
        }
        try {
            Log.d(TAG, "startWeiXinQuickAction");
            // The stored string is an intent URI; pinning the package to WeChat keeps it from
            // resolving to another app. A malformed URI is only printed and nothing starts.
            Intent intent = Intent.parseUri(origin_intent,0);
            intent.setPackage("com.tencent.mm");
            startActivitySafely(context, intent);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Unsubscribing keeps the dispatch result from reaching this destroyed instance.
        final Subscription subscription = mSubscription;
        if (subscription != null && ! subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // The shared listener is also passed to requestAllStringArrays here, even though another
        // instance may have registered it.
        if (sLoginStateListener != null) {
            ServiceLocator.getReminderManager().requestAllStringArrays(sLoginStateListener);
        }
    }

    private static class QuickActionInfo
    {
        final String pkg;
        final String appName;
        final Intent intent;
        final String originIntent;
        final String actionFlag;
        final boolean needLogin;
        final String appOriginId;
        final String pagePath;

        QuickActionInfo(@NonNull final String pkg, @NonNull final String appName,
                        @NonNull final Intent intent, @NonNull final String originIntent, @NonNull final String actionFlag, final boolean needLogin,
                        String appOriginId, String pagePath)
        {
            this.pkg = pkg;
            this.appName = appName;
            this.intent = intent;
            this.originIntent = originIntent;
            this.actionFlag = actionFlag;
            this.needLogin = needLogin;
            this.appOriginId = appOriginId;
            this.pagePath = pagePath;
        }
        boolean isIncomplete()
        {
            // TextUtils.isEmpty treats null and "" alike, so a missing or blank package, name or
            // flag drops the action.
            return TextUtils.isEmpty(pkg) || TextUtils.isEmpty(appName) || TextUtils.isEmpty(actionFlag);
        }
    }

    /**
     * Watches string arrays from the reminder manager for WeChat showing a password or voice login
     * screen. On a match it blocks later replays of the original intent and finishes the activity
     * at once.
     */
    private static class LoginStateListener implements LocalDataManager.StringArrayCallback
    {
        private final WeakReference<QuickActionDispatchActivity> activityRef;

        LoginStateListener(WeakReference<QuickActionDispatchActivity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        public void onStringArray(String[] values) {
            // Needs at least three entries: index 1 is the event, such as "resume", and index 2 is
            // the screen name that is matched by substring.
            if (values.length > 2) {
                final String action = values[1];
                final String name = values[2];
                if ("resume".equals(action) && !TextUtils.isEmpty(name) && (name
                        .contains("account.ui.LoginPasswordUI") || name.contains("com.tencent.mm.plugin.account.ui.LoginVoiceUI"))) {
                    Log.d(TAG, "sWeiXinLogin false");
                    sWeiXinLogin = false;
                    final Activity activity1 = activityRef.get();
                    if (activity1 != null && !activity1.isDestroyed()) {
                        activity1.finish();
                    }
                }
            }
        }
    }

    /**
     * Returns the class names of running services in WeChat's package. Integer.MAX_VALUE asks for
     * every running service, and the result is empty when WeChat has none.
     */
    private static List<String> getRunningWeiXinServices(Context context)
    {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        assert manager != null;
        List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < serviceList.size(); i++) {
            if ("com.tencent.mm".equals(serviceList.get(i).service.getPackageName())) {
                list.add(serviceList.get(i).service.getClassName());
            }
        }
        return list;
    }

    // Judges from WeChat's running services whether WeChat is up
    private static boolean isWeiXinServiceRunning(Context context)
    {
        // Because && binds tighter than ||, this is true if either of the first two services is
        // present, or if the next three are all present while the exception monitor service is
        // absent.
        List<String> services = getRunningWeiXinServices(context);
        return services.contains("com.tencent.mm.booter.NotifyReceiver$NotifyService")
                || services.contains("com.tencent.mm.ipcinvoker.wx_extension.service.MainProcessIPCService")
                || services.contains("com.tencent.mm.booter.CoreService")
                && services.contains("com.tencent.mm.plugin.websearch.api.ToolsProcessStarterService")
                && services.contains("com.tencent.mm.plugin.sport.service.SportService")
                && !services.contains("com.tencent.mm.sandbox.monitor.ExceptionMonitorService");
    }

    /**
     * Starting from an Application context requires FLAG_ACTIVITY_NEW_TASK. CLEAR_TASK also clears
     * any existing task of the target. Any exception, such as no matching activity, is logged and
     * swallowed.
     */
    private static void startActivitySafely(Context context, Intent intent)
    {
        try {
            if (!prepareExternalIntent(context, intent)) {
                Log.w(TAG, "startActivitySafety: target not exported");
                return;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "startActivitySafety:" + e.getMessage());
        }
    }

    /**
     * Clears the selector and all URI grant flags, then resolves the intent. It returns false only
     * when the intent resolves to a non-exported activity of this same app; unresolved intents and
     * those of other apps pass.
     */
    private static boolean prepareExternalIntent(Context context, Intent intent)
    {
        intent.setSelector(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        ActivityInfo info = intent.resolveActivityInfo(context.getPackageManager(), 0);
        return info == null || info.exported || !context.getPackageName().equals(info.packageName);
    }
}
