/*
 * Holds one IWXAPI handle registered under a fixed app id, plus two login flags mirrored in the
 * private "WxAppManager" preferences. getInstance creates and initializes the instance under a
 * lock: it reads both flags from the preferences and then registers the handle. The setters update
 * memory and preferences together, and package removal or data clearing resets both flags to
 * false. isLoggedIn reports true when either flag is set.
 */
package com.meizu.assistant.service.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.meizu.assistant.tools.SharedPreferencesUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public final class WxAppManager {
    private static final String TAG = "WxAppManager";

    @SuppressLint("StaticFieldLeak")
    private static WxAppManager instance = null;
    private IWXAPI wxApi;
    /**
     * Persisted under "key_weixin_login"; loggedOut is persisted under "key_weixin_login_OUT".
     */
    private boolean loggedIn;
    private boolean loggedOut;
    private Context context;
    private SharedPreferences prefs;

    public static synchronized WxAppManager getInstance(Context context) {
        if (instance == null) {
            instance = new WxAppManager();
            instance.init(context);
        }
        return instance;
    }

    private void init(Context context) {
        this.context = context;
        // The flags are read after context is set, because getPrefs needs it.
        this.loggedIn=readLoggedIn();
        this.loggedOut=readLoggedOut();
        registerToWx();
    }

    @SuppressLint("CommitPrefEdits")
    private SharedPreferences getPrefs() {
        // Lazy double-checked creation; init must already have set context.
        if (prefs != null) {
            return prefs;
        }
        synchronized (this) {
            if (prefs == null) {
                prefs = context.getSharedPreferences("WxAppManager", Context.MODE_PRIVATE);
            }
        }
        return prefs;
    }

    private WxAppManager() {
    }

    private void registerToWx() {
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");
        Log.d(TAG, "regToWx end");
    }

    /**
     * The logged-in flag is set and saved even when wxApi is null.
     */
    public void reRegister() {
        setLoggedIn ( true);
        if (wxApi != null) {
            wxApi.registerApp("YOUR_WX_APP_ID");
        }
    }

    public void launchMiniProgram(String userName, String path) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        wxApi.sendReq(req);
    }

    public boolean isWxAppSupported() {
        if (wxApi != null) {
            final int min = wxApi.getWXAppSupportAPI();
            // Any supported-API value below 553779201, or a missing wxApi, gives false.
            if (min < 553779201) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    public boolean isLoggedIn() {
        // True if either flag is set, so after setLoggedOut it stays true until clearLoginState
        // resets both.
        return loggedIn || loggedOut;
    }

    public void setLoggedOut() {
        saveLoggedOut(true);
    }

    public void onPackageChanged(String action) {
        // action must be non-null, since switching on a null String throws NullPointerException.
        // Any other action is ignored.
        switch (action) {
            case Intent.ACTION_PACKAGE_REMOVED:
            case Intent.ACTION_PACKAGE_DATA_CLEARED:
                clearLoginState();
                break;
            }
        }

    private void clearLoginState() {
        // The setters below set the fields again and also persist false for both keys.
        loggedIn = false;
        loggedOut = false;
        setLoggedIn(false);
        saveLoggedOut(false);
    }

    @SuppressLint("CommitPrefEdits")
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
        SharedPreferencesUtil.applyOrCommit(getPrefs().edit()
                .putBoolean("key_weixin_login",loggedIn));
    }

    public boolean readLoggedIn(){
       return  getPrefs().getBoolean("key_weixin_login",false);
    }

    @SuppressLint("CommitPrefEdits")
    public void saveLoggedOut(boolean loggedOut) {
        this.loggedOut = loggedOut;
        SharedPreferencesUtil.applyOrCommit(getPrefs().edit()
                .putBoolean("key_weixin_login_OUT",loggedOut));
    }

    public boolean readLoggedOut(){
        return  getPrefs().getBoolean("key_weixin_login_OUT",false);
    }
}
