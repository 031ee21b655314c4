/*
 * Handles a request to restore an uninstalled app. It reads the package name, then on the io
 * worker finds a display name: the label from AppInfoLoader, otherwise a fixed name for a few
 * packages when restore is unsupported, otherwise null. Back on the main thread, reportRestore
 * passes the name and package to the dialog service and finishes. Every finish skips the exit
 * animation.
 */
package com.meizu.assistant.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.meizu.assistant.R;
import com.meizu.assistant.tools.AppInfoLoader;
import com.meizu.assistant.tools.MzFeatures;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.util.DialogUtil;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 已卸载的应用请求恢复
 */
public class RestoreMzAppDialogActivity extends BaseDialogActivity {
    private String pkgName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startRestore();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    private void reportRestore(String appName) {
        if (isDestroyed() || isFinishing()) {
            finish();
            return;
        }
        // A null name, or the empty string for an unknown package, ends the activity without
        // starting the service.
        if(TextUtils.isEmpty(appName)) {
            finish();
            return;
        }
        DialogUtil.startAppDialogService(getApplicationContext(),
                "action_restore_system_app", appName ,pkgName);
        finish();
    }

    private void startRestore() {
        if (getIntent() != null) {
            pkgName = getIntent().getStringExtra("assistant.extra.EXTRA_RECALL_APP_PKG_NAME");
        }
        if (TextUtils.isEmpty(pkgName)) {
            finish();
            return;
        }
        final Context appContext = getApplicationContext();

        // The emitted activity is ignored; the lookup uses the application context and the stored
        // pkgName.
        Observable.just(this).map(new Func1<Context, String>() {
            @Override
            public String call(Context params) {
                AppInfoLoader.AppInfo appInfo = AppInfoLoader.getAppInfo(appContext, pkgName);
                if (appInfo != null) {
                    return appInfo.getLabel();
                }
                // The fixed names apply only when restore is unsupported. With support and no app
                // info, null is returned and reportRestore finishes.
                if(!MzFeatures.restoreAppSupported) {
                    return getAppNameForPackage(pkgName);
                }
                return null;
            }
        }).subscribeOn(WorkerScheduler.io).observeOn(WorkerScheduler.mainThread).subscribe(new Action1<String>() {
            @Override
            public void call(String appName) {
                reportRestore(appName);
            }
        });
    }

    /**
     * Maps four known packages to string resources; any other package yields "".
     */
    private String getAppNameForPackage(String pkgName) {
        final int strId;
        switch (pkgName) {
            case "com.meizu.media.life": // life
                strId = R.string.life_package_name;
                break;
            case "com.baidu.BaiduMap.meizu":
                strId = R.string.meizu_map_package_name;
                break;
            case "com.android.calendar":
                strId = R.string.calendar_pkg_name;
                break;
            case "com.meizu.media.reader":
                strId = R.string.reader_pkg_name;
                break;
            default:
                strId = 0;
        }
        return strId != 0 ? getString(strId) : "";
    }
}
