/*
 * Gets an auth token of type basic for the device's first account of one fixed type, caches that
 * token and the fetched profile in the private preferences file account_prefrence, and reports
 * results through callbacks. requestToken asks AccountManager asynchronously, handles its answer
 * on a private worker thread where it stores or clears the cached data, then posts the outcome to
 * the main thread. The last public method chains requestToken into fetchUserInfo, which turns
 * profile JSON into a UserInfo and saves it. When the user must grant access, an Activity caller
 * is sent to a grant screen, and handleAuthResult takes that activity result and broadcasts a
 * login-changed action.
 */
package com.meizu.assistant.tools;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.account.oauth.UserInfoRequest;
import com.meizu.account.oauth.UserInfoListener;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class FlymeAccountManager {
    private static final String TAG = "FlymeAccountManager";
    /**
     * requestToken posts every AuthCallback call here, so those callbacks run on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Started once in the static initializer; AccountManager delivers requestToken's answers on
     * its looper, so the preference writes there happen off the main thread.
     */
    private static final HandlerThread workThread = new HandlerThread("FlymeAccountManager");
    private static Handler workHandler;
    /**
     * Sent by handleAuthResult, restricted to this app's package.
     */
    private final static String ACTION_ACCOUNT_LOGIN_CHANGED = "com.meizu.assistant.tools.action.ACCOUNT_LOGIN_CHANGED";

    static {
        workThread.start();
    }

    /**
     * Lazily wraps the worker looper; synchronized so concurrent first calls share one handler.
     * getLooper waits until the started thread has its looper ready.
     */
    private synchronized static Handler getWorkHandler() {
        if (workHandler == null) {
            workHandler = new Handler(workThread.getLooper());
        }
        return workHandler;
    }

    /**
     * Maps the placeholder name unknown, which getAccount returns when no account exists, to an
     * empty string.
     */
    public static String getAccountName(Context context) {
        String name = FlymeAccountManager.getAccount(context).name;
        return "unknown".equals(name) ? "" : name;
    }

    /**
     * Null when no token was stored or a failed request has cleared it.
     */
    public static String getSavedToken(Context context) {
        SharedPreferences accountPrefs = context.getSharedPreferences("account_prefrence", Context.MODE_PRIVATE);
        return accountPrefs.getString("token", null);
    }

    /**
     * Skips the write when the value is unchanged; TextUtils.equals treats two nulls as equal.
     * Putting null removes the key, so getSavedToken then returns null.
     */
    private static void saveToken(Context context, String newToken) {
        if (TextUtils.equals(newToken, getSavedToken(context))) {
            return;
        }
        SharedPreferences accountPrefs = context.getSharedPreferences("account_prefrence", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = accountPrefs.edit();
        edit.putString("token", newToken);
        SharedPreferencesUtil.applyOrCommit(edit);
    }

    /**
     * Returns null when nothing is stored or the text doesn't parse; the empty string saveUserInfo
     * writes for a cleared profile fails to parse, so it also yields null.
     */
    public static UserInfo getSavedUserInfo(Context context) {
        SharedPreferences accountPrefs = context.getSharedPreferences("account_prefrence", Context.MODE_PRIVATE);
        String userinfo = accountPrefs.getString("user_info", null);
        if (userinfo == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(userinfo);
            return parseUserInfo(obj);
        } catch (Exception e) {
            Log.w(TAG, "getSavedUserInfo exception:" + e.getMessage());
        }
        return null;
    }

    /**
     * Compares parsed profiles, not raw JSON, so payloads differing only in key order or in fields
     * parseUserInfo ignores cause no write. A null payload is stored as an empty string, and is
     * skipped when the saved value already reads back as null.
     */
    private static void saveUserInfo(Context context, JSONObject jsonObject) {
        UserInfo newUserInfo = jsonObject == null ? null : parseUserInfo(jsonObject);
        UserInfo savedUserInfo = getSavedUserInfo(context);
        boolean contentEqual = (newUserInfo == null && savedUserInfo == null)
                || (newUserInfo != null && newUserInfo.equals(savedUserInfo));
        if (contentEqual) {
            return;
        }
        SharedPreferences accountPrefs = context.getSharedPreferences("account_prefrence", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = accountPrefs.edit();
        edit.putString("user_info", jsonObject != null ? jsonObject.toString() : "");
        SharedPreferencesUtil.applyOrCommit(edit);
    }

    /**
     * Blocking variant: getResult waits for the account service, so it must not run on the main
     * thread. Returns null with no account, a null bundle or any error; if user approval is needed
     * the bundle holds an intent rather than authtoken, so null comes back and no screen opens.
     */
    public static String getAuthToken2(Context context, boolean invalidate) {
        Account accessAccount = FlymeAccountManager.getAccount(context);
        if ("unknown".equals(accessAccount.name)) {
            return null;
        }
        AccountManager accountManager = (AccountManager) context.getApplicationContext().getSystemService(Context.ACCOUNT_SERVICE);
        try {
            Bundle options = null;
            if (invalidate) {
                options = new Bundle();
                options.putBoolean("invalidateToken", true);
            }
            AccountManagerFuture<Bundle> future = accountManager.getAuthToken(accessAccount, "basic", options, false, null, null);
            Bundle result = future.getResult();
            if (result == null) {
                Log.e(TAG, "blockingGetAuthToken: null was returned from getResult() for " + accessAccount);
                return null;
            }

            String token = result.getString("authtoken");
            return token;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asynchronous token request. The account service answers on the worker handler, where the
     * cached token and profile are saved or cleared before one AuthCallback call is posted to the
     * main thread. The weak reference lets a finished Activity be collected, while the application
     * context is kept for preference writes.
     */
    public static void requestToken(Context context, boolean invalidate, boolean showAuthToast, AuthCallback<Bundle> callback) {
        Account accessAccount = FlymeAccountManager.getAccount(context);
        Bundle options = new Bundle();
        // The flag is always present here, false when no refresh is wanted.
        options.putBoolean("invalidateToken", invalidate);
        final WeakReference<Context> activityRef = new WeakReference<>(context);
        final Context appContext = context.getApplicationContext();
        AccountManager accountManager = (AccountManager) context.getApplicationContext().getSystemService(Context.ACCOUNT_SERVICE);
        accountManager.getAuthToken(accessAccount, "basic", options, null, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> accountManagerFuture) {
                try {
                    Bundle result = accountManagerFuture.getResult();
                    // Three outcomes: a token, an intent asking the user to grant access, or
                    // neither.
                    if (result != null && result.containsKey("authtoken")) {
                        final String token = result.getString("authtoken");
                        AssistantLog.debug(TAG, "token received");
                        FlymeAccountManager.saveToken(appContext, token);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(false, result, token);
                                }
                            }
                        });
                    } else if (result != null && result.containsKey("intent")) {
                        Context fromContext = activityRef.get();
                        // The grant screen opens only when the caller asked for it and the
                        // original context is still alive and is an Activity; 3431 is the request
                        // code handleAuthResult checks.
                        if (showAuthToast && fromContext instanceof Activity) {
                            Intent intent = (Intent) result.getParcelable("intent");
                            ((Activity) fromContext).startActivityForResult(intent, 3431);
                        }
                        Log.e(TAG, "需要给这个应用授权");
                        // Access isn't granted, so any cached token and profile are dropped; the
                        // failure code is 1.
                        FlymeAccountManager.saveToken(appContext, null);
                        FlymeAccountManager.saveUserInfo(appContext, null);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFailed(1, "需要给这个应用授权");
                                }
                            }
                        });
                    } else {
                        Log.e(TAG, "服务返回Bundle或Token为空");
                        // Same clearing as the grant case, reported with code -1.
                        FlymeAccountManager.saveToken(appContext, null);
                        FlymeAccountManager.saveUserInfo(appContext, null);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFailed(-1, "服务返回Bundle或Token为空");
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // An exception from getResult leaves the cached token and profile as they were
                    // and is reported as -1 with its message.
                    Log.e(TAG, "Get token error: " + e.getMessage());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailed(-1, e.getMessage());
                            }
                        }
                    });
                }

            }
        }, getWorkHandler());
    }

    /**
     * Returns true for request code 3431 whatever the result code, telling the caller the result
     * was consumed; only RESULT_OK sends the broadcast.
     */
    public static boolean handleAuthResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode == 3431) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(ACTION_ACCOUNT_LOGIN_CHANGED);
                intent.setPackage(context.getPackageName());
                context.getApplicationContext().sendBroadcast(intent);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the first account of the fixed type, or a new placeholder named unknown when there
     * is none, the service is missing or the lookup throws; getAccountName and getAuthToken2
     * detect it by that name.
     */
    public static Account getAccount(Context context) {
        Account[] accounts = null;
        try {
            AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
            if (accountManager != null) {
                accounts = accountManager.getAccountsByType("com.meizu.account");
            }
        } catch (Exception e) {
            Log.w(TAG, "getAccount", e);
        }
        return (accounts != null && accounts.length > 0) ? accounts[0] : new Account("unknown", "com.meizu.account");
    }

    /**
     * Requests a token without opening a grant screen and, on success, fetches the profile. A
     * token failure reaches the caller as null with its code; a null token gives null with code 0.
     */
    public static void getFlymeUserInfo(Context context, boolean refreshToken, final boolean clearAccountData, final UserInfoCallback callback) {
        AssistantLog.debug(TAG, "getFlymeUserInfo");
        requestToken(context, refreshToken, false, new AuthCallback<Bundle>() {
            @Override
            public void onSuccess(boolean canceled, final Bundle um, final String token) {
                if (token == null) {
                    callback.onResult(null, 0);
                    return;
                }
                fetchUserInfo(context, token, new UserInfoCallback() {
                    @Override
                    public void onResult(UserInfo userInfo, int errCode) {
                        // canceled is true only when a profile arrived with an empty token;
                        // otherwise the -1000 fallback and the retry below may apply.
                        boolean canceled = (userInfo == null || !TextUtils.isEmpty(token)) ? false : true;
                        // on error code -1000 fall back to the saved user info
                        if (!canceled && errCode == -1000) {
                            UserInfo userInfo1 = getSavedUserInfo(context);
                            callback.onResult(userInfo1, 0);
                            return;
                        }
                        // The retry forces a fresh token and passes clearAccountData false, so it
                        // repeats at most once, and it runs even after a successful fetch.
                        if (clearAccountData && !canceled) {
                            getFlymeUserInfo(context, true, false, callback);
                        } else {
                            callback.onResult(userInfo, errCode);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onResult(null, code);
            }
        });
    }

    /**
     * The reported userId is replaced with the device account name; with no account the result is
     * null with code 0 and nothing is saved.
     */
    public static void fetchUserInfo(final Context context, final String token, final UserInfoCallback callback) {
        new UserInfoRequest(context, "basic").request(token, new UserInfoListener() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json != null) {
                    UserInfo userInfo = parseUserInfo(json);
                    userInfo.setUserId(FlymeAccountManager.getAccountName(context));
                    if (!TextUtils.isEmpty(userInfo.getUserId())) {
                        // The raw JSON is saved, so the stored userId is the JSON's own field, not
                        // the account name set above.
                        saveUserInfo(context, json);
                        callback.onResult(userInfo, 0);
                    } else {
                        userInfo.setAccountName(token);
                        callback.onResult(null, 0);
                    }

                } else {
                    Log.d(TAG, "getUserInfo: null");
                    // A null payload clears the cached profile.
                    saveUserInfo(context, null);
                    callback.onResult(null, 0);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                Log.d(TAG, "getUserInfo: onFailed: " + message);
                callback.onResult(null, code);
            }
        });

    }

    /**
     * Missing keys become empty strings and false rather than null; accountName stays unset, so
     * parsed profiles compare by content in equals.
     */
    private static UserInfo parseUserInfo(JSONObject obj) {
        UserInfo userInfo = new UserInfo();
        userInfo.setNickname(obj.optString("nickname"));
        userInfo.setPhone(obj.optString("phone"));
        userInfo.setIcon(obj.optString("icon"));
        userInfo.setFlyme(obj.optString("flyme"));
        userInfo.setUserId(obj.optString("userId"));
        userInfo.setDefaultIcon(obj.optBoolean("isDefaultIcon"));
        return userInfo;
    }
}
