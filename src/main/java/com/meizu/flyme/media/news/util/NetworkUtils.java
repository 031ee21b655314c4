/*
 * Reads the active connection from ConnectivityManager and TelephonyManager to report
 * availability, type and a short type name, and shows alert dialogs for the offline and
 * network-error cases. Both dialogs pick their builder from the kind of context passed in. An
 * Application context gets a themed builder and a system-alert window only when NewsFullManager
 * reports the assistant app, an Activity gets a plain builder, and anything else is logged and
 * ignored. isWifi builds on getNetworkType, and getNetworkTypeName hands mobile connections to
 * getMobileNetworkType.
 */
package com.meizu.flyme.media.news.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.meizu.flyme.media.news.helper.NewsLog;
import com.meizu.flyme.media.news.lite.NewsFullManager;
import com.meizu.flyme.media.news.lite.R;

import flyme.support.v7.app.AlertDialog;

public class NetworkUtils {

    //检查网络是否可用
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                return activeNetInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 获取网络类型
     */
    public static int getNetworkType(Context context) {
        // Returns the ConnectivityManager type constant of the active network, or -1 when there is
        // no manager or no active network, so -1 never matches TYPE_WIFI in isWifi.
        ConnectivityManager connect
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connect != null) {
            NetworkInfo info = connect.getActiveNetworkInfo();
            return info != null ? info.getType() : -1;
        }
        return -1;
    }

    //检查是否是wifi
    public static boolean isWifi(Context context) {
        int netType = NetworkUtils.getNetworkType(context);
        return ConnectivityManager.TYPE_WIFI == netType;
    }

    /**
     * 弹出无网络对话框
     */
    public static void showOfflineDialog(final Context context) {
        // Computed once because it decides three things: the builder, the system-alert window type
        // and the new-task flag on the settings intent.
        final boolean isApplication = context instanceof Application;
        final AlertDialog.Builder builder;
        if (isApplication && NewsFullManager.getInstance().isAssistantApp()) {
            builder = new AlertDialog.Builder(
                    context,
                    R.style.Base_Theme_Flyme_AppCompat_Light_Dialog_Alert
            );
        } else {
            // An Application context outside the assistant app also lands here and, since it is
            // not an Activity, leaves the builder null.
            if (context instanceof Activity) {
                builder = new AlertDialog.Builder(context);
            } else {
                builder = null;
            }
        }
        // A null builder means no suitable window exists for this context, so the method logs and
        // returns without showing anything.
        if (builder == null) {
            NewsLog.logError("NewsNetworkUtils",
                    "showOfflineDialogNotice: context is not activity or application!");
            return;
        }
        builder.setTitle(context.getString(R.string.mz_wif_setting_dialog_message));
        builder.setPositiveButton(R.string.mz_wif_setting_dialog_set,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        // An Application context has no task of its own, so starting an activity
                        // from it requires FLAG_ACTIVITY_NEW_TASK.
                        if (isApplication) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                });
        // The cancel listener is empty because AlertDialog buttons dismiss the dialog on their
        // own.
        builder.setNegativeButton(R.string.news_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        final AlertDialog dialog = builder.create();
        // The window type must be set after create and before show; it lets the dialog appear
        // without an Activity window to attach to.
        if (isApplication && NewsFullManager.getInstance().isAssistantApp()) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();
    }

    /**
     * 弹出网络失败对话框
     */
    public static void showNetworkErrorDialog(final Context context) {
        // Uses the same builder selection as showOfflineDialog, but with a single confirm button
        // that only dismisses the dialog.
        final boolean isApplication = context instanceof Application;
        final AlertDialog.Builder builder;
        if (isApplication && NewsFullManager.getInstance().isAssistantApp()) {
            builder = new AlertDialog.Builder(
                    context,
                    R.style.Base_Theme_Flyme_AppCompat_Light_Dialog_Alert
            );
        } else {
            if (context instanceof Activity) {
                builder = new AlertDialog.Builder(context);
            } else {
                builder = null;
            }
        }
        if (builder == null) {
            NewsLog.logError("NewsNetworkUtils", "showNetworkErrorDialog: " +
                    "context is not activity or application!");
            return;
        }
        builder.setTitle(context.getString(R.string.news_network_error)).setPositiveButton(
                R.string.news_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        final AlertDialog dialog = builder.create();
        if (isApplication && NewsFullManager.getInstance().isAssistantApp()) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();
    }

    /**
     * 获取当前网络类型的名称
     */
    @NonNull
    public static String getNetworkTypeName(@NonNull Context context) {
        // Maps the active connection to a label. It returns none when there is no manager or the
        // network is not connected, wifi for Wi-Fi, a generation label for mobile, and unknown for
        // any other type.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager != null){
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if(networkInfo!=null && networkInfo.isConnected()){
                switch (networkInfo.getType()){
                    case ConnectivityManager.TYPE_MOBILE:
                        return getMobileNetworkType(context);
                    case ConnectivityManager.TYPE_WIFI:
                        return "wifi";
                    default:
                        return "unknown";
                }
            }
        }
        return "none";
    }

    @NonNull
    private static String getMobileNetworkType(@NonNull Context context) {
        String networkType;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager == null){
            return "none";
        }
        switch (telephonyManager.getNetworkType()) {
            // 2G
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkType = "2g";
                break;
            // 3G
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EVDO_B :
            case TelephonyManager.NETWORK_TYPE_EHRPD :
                networkType = "3g";
                break;
            // 4G
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkType = "4g";
                break;
            default:
                networkType = "unknown";
                break;
        }
        return networkType;
    }

}
