/*
 * Shows and closes the assistant's dialogs, several of them from a service rather than an
 * activity. The app-not-installed, restore-app and install-map dialogs are built on the
 * application context, given a system window type so they can appear without an activity window,
 * wired to setDialogKeyListener for Back and Home, stored in the static currentDialog and shown.
 * AppDialogService is started by startAppDialogService, and every button and dismiss listener of
 * those three dialogs funnels into dismissDialogAndStopService, so closing a dialog also stops
 * that service. The other helpers wrap show() of other dialog types in a null check and a catch.
 */
package com.meizu.assistant.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.meizu.assistant.R;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.service.module.CardServerConfigKey;
import com.meizu.assistant.service.util.CtaUtil;
import com.meizu.assistant.tools.MzFeatures;
import com.meizu.assistant.tools.WindowFlags;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.activity.AppDialogService;
import com.meizu.assistant.ui.activity.RestoreMzAppActivity;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import flyme.support.v7.app.AlertDialog;
import rx.Observable;
import rx.functions.Action1;

/**
 * 弹出dialog的方法集合
 */
public class DialogUtil {

    /**
     * 弹出权限申请对话框的方法。
     */
    public static void showPermissionDialog(WeakReference<Activity> activityWeakReference) {
        // The activity may already have been collected; in that case nothing is shown.
        Activity activity = activityWeakReference.get();
        if (activity != null) {
            Resources resources = activity.getResources();
            CtaUtil.showCtaDialog(resources.getString(R.string.assistant_app_name),
                    resources.getString(R.string.permission_dialog_message), activity);
        }
    }

    /**
     * Gives the window TYPE_SYSTEM_ALERT; a dialog built on an application context needs such a
     * window type set before show(). The app-not-installed dialog uses this one.
     */
    public static void setOverlayWindowType(final Window window) {
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }

    /**
     * 设置window的type
     */
    public static void setSystemAlertWindowType(final Window window) {
        // Sets TYPE_SEARCH_BAR; the restore-app and install-map dialogs use this one.
        window.setType(WindowManager.LayoutParams.TYPE_SEARCH_BAR);
    }

    /**
     * Null is ignored and any exception from show() is logged instead of propagated, so a failed
     * show does not reach the caller; the three picker variants below follow the same rule.
     */
    public static void showAlertDialogSafely(AlertDialog dialog) {
        if (dialog != null) {
            try {
                dialog.show();
            } catch (Exception e) {
                Log.w("DialogUtil", "showAlertDialogSafely", e);
            }
        }
    }

    public static void showTimePickerDialogSafely(com.meizu.common.widget.TimePickerDialog timePickerDialog) {
        if (timePickerDialog != null) {
            try {
                timePickerDialog.show();
            } catch (Exception e) {
                Log.w("DialogUtil", "showTimePickerDialogSafely", e);
            }
        }
    }

    public static void showCustomDatePickerDialogSafely(com.meizu.common.widget.CustomDatePickerDialog pickerDialog) {
        if (pickerDialog != null) {
            try {
                pickerDialog.show();
            } catch (Exception e) {
                Log.w("DialogUtil", "showCustomDatePickerDialogSafely", e);
            }
        }
    }

    public static void showDatePickerDialogSafely(final com.meizu.common.widget.DatePickerDialog datePicker) {
        if (datePicker != null) {
            try {
                datePicker.show();
            } catch (Exception e) {
                Log.w("DialogUtil", "showDatePickerDialogSafely", e);
            }
        }
    }

    public static void showAppNotInstalledDialog(final Context context,
                                                 String appName, final String pkgName) {
        // Closes any dialog still tracked from an earlier call before the new one replaces it in
        // currentDialog.
        dismissCurrentDialog();
        String message = context.getResources().getString(R.string.quick_actions_app_not_installed, appName);
        // Built on the application context so it can be shown from a service; the overlay window
        // type set below is what lets it display.
        Dialog dialog = new AlertDialog.Builder(context.getApplicationContext(), R.style.Base_Theme_Flyme_AppCompat_Light_Dialog_Alert)
                .setTitle(message)
                .setPositiveButton(R.string.install_app, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands the package name to ActivityJump, then closes the dialog and stops
                        // AppDialogService.
                        ActivityJump.recoverAppAuto(context, pkgName);
                        dismissDialogAndStopService(context, dialog);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialogAndStopService(context, dialog);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissing through a button also fires this listener, so
                        // dismissDialogAndStopService can run twice for one close; the second pass
                        // finds the dialog already closed and stops the service again.
                        dismissDialogAndStopService(context, dialog);
                    }
                })
                .setCancelable(true)
                .create();
        // Outside touch and Back both close the dialog, and each path ends in the dismiss listener
        // above.
        dialog.setCanceledOnTouchOutside(true);
        setDialogKeyListener(dialog, context);
        setOverlayWindowType(dialog.getWindow());
        // Recorded before show() so dismissDialog or a later show method can close it.
        currentDialog = dialog;
        dialog.show();
    }

    /**
     * 取消dialog
     */
    public static void dismissDialog() {
        dismissCurrentDialog();
    }

    /**
     * 取消当前的dialog
     */
    private static void dismissCurrentDialog() {
        // The reference is cleared only when the dialog was still showing; a dialog the user
        // already closed stays referenced until the next show replaces it.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    /**
     * The one dialog this class tracks; the three show methods overwrite it and only
     * dismissCurrentDialog clears it.
     */
    private static Dialog currentDialog = null;

    /**
     * 启动弹出应用dialog的service
     */
    public static void startAppDialogService(Context context, String action, String appName, String pkgName) {
        // Extras are added only when non-empty, so the service sees a missing extra rather than an
        // empty one; the action is passed through unchanged.
        Intent intent = new Intent();
        intent.setClass(context, AppDialogService.class);
        if (!TextUtils.isEmpty(appName)) {
            intent.putExtra("app_name", appName);
        }
        if (!TextUtils.isEmpty(pkgName)) {
            intent.putExtra("pkg_name", pkgName);
        }
        intent.setAction(action);
        context.getApplicationContext().startService(intent);
    }

    /**
     * 关闭应用弹框的service
     */
    public static void stopAppDialogService(Context context) {
        Intent intent = new Intent(context, AppDialogService.class);
        context.getApplicationContext().stopService(intent);
    }

    /**
     * 消失dialog并且停止service
     */
    private static void dismissDialogAndStopService(Context context, DialogInterface dialog) {
        // Null-safe on the dialog; the service is stopped even when there is no dialog to close.
        if (dialog != null) {
            dialog.dismiss();
        }
        stopAppDialogService(context);
    }

    public static void showRestoreAppDialog(final Context context, String appName, final String pkgName) {
        dismissCurrentDialog();
        String restoreDialogText = context.getString(R.string.restore_dialog_text);
        // The resource text is a format pattern and appName fills its placeholder.
        restoreDialogText = String.format(restoreDialogText, appName);
        Dialog dialog = new AlertDialog.Builder(context.getApplicationContext(), R.style.Base_Theme_Flyme_AppCompat_Light_Dialog_Alert)
                .setTitle(restoreDialogText)
                .setCancelable(true)
                .setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restoreApp();
                        dismissDialogAndStopService(context, dialog);
                    }

                    private void restoreApp() {
                        // When restore is supported, RestoreMzAppActivity gets the package name in
                        // an extra; otherwise this falls back to the same ActivityJump recovery
                        // used by the app-not-installed dialog.
                        if (MzFeatures.restoreAppSupported) {
                            Intent intent = new Intent(context, RestoreMzAppActivity.class);
                            intent.putExtra("assistant.extra.EXTRA_RECALL_APP_PKG_NAME", pkgName);
                            // NEW_TASK is needed because the context here need not be an activity,
                            // and starting an activity from a non-activity context without it
                            // throws.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {
                            ActivityJump.recoverAppAuto(context, pkgName);
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dismissDialogAndStopService(context, dialog);
                    }
                })
                .setNegativeButton(R.string.mc_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialogAndStopService(context, dialog);
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(true);
        setDialogKeyListener(dialog, context);
        setSystemAlertWindowType(dialog.getWindow());
        currentDialog = dialog;
        dialog.show();
    }

    /**
     * 弹出安装地图的dialog
     */
    public static void showInstallMapDialog(final Context context) {
        // The inflated view's tag holds the map package currently selected; the row clicks update
        // it and the install button reads it back.
        View view = LayoutInflater.from(context).inflate(R.layout.install_map_layout, null);

        // The server-config default picks which option starts checked. If it matches none of the
        // three known packages, no checkbox is checked, all three keep their inflated visibility,
        // and the tag holds that package name until a row is tapped.
        String mapPackageName = CardServerConfigKey.getDefaultMapPackage();
        view.setTag(mapPackageName);
        final CheckBox gaoDeCheckBox = (CheckBox) view.findViewById(R.id.gaode_checkbox);
        final CheckBox baiduCheckBox = (CheckBox) view.findViewById(R.id.baidu_checkbox);
        final CheckBox tencentCheckBox = (CheckBox) view.findViewById(R.id.tecent_checkbox);

        switch (mapPackageName) {
            case "com.autonavi.minimap":
                gaoDeCheckBox.setChecked(true);
                gaoDeCheckBox.setVisibility(View.VISIBLE);
                baiduCheckBox.setVisibility(View.GONE);
                tencentCheckBox.setVisibility(View.GONE);
                break;
            case "com.baidu.BaiduMap":
                gaoDeCheckBox.setVisibility(View.GONE);
                baiduCheckBox.setChecked(true);
                baiduCheckBox.setVisibility(View.VISIBLE);
                tencentCheckBox.setVisibility(View.GONE);
                break;
            case "com.tencent.map":
                gaoDeCheckBox.setVisibility(View.GONE);
                baiduCheckBox.setVisibility(View.GONE);
                tencentCheckBox.setChecked(true);
                tencentCheckBox.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        LinearLayout gaoDeLayout = (LinearLayout) view.findViewById(R.id.gaode_layout);
        LinearLayout baiDuLayout = (LinearLayout) view.findViewById(R.id.baidu_layout);
        LinearLayout tencentLayout = (LinearLayout) view.findViewById(R.id.tecent_layout);
        final View finalView = view;
        // Each row click shows and checks only its own checkbox, hides the other two and stores
        // its package in the tag, so exactly one option is visible after any tap.
        gaoDeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gaoDeCheckBox.setVisibility(View.VISIBLE);
                gaoDeCheckBox.setChecked(true);
                baiduCheckBox.setVisibility(View.GONE);
                tencentCheckBox.setVisibility(View.GONE);
                finalView.setTag("com.autonavi.minimap");
            }
        });

        baiDuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gaoDeCheckBox.setVisibility(View.GONE);
                baiduCheckBox.setVisibility(View.VISIBLE);
                baiduCheckBox.setChecked(true);
                tencentCheckBox.setVisibility(View.GONE);
                finalView.setTag("com.baidu.BaiduMap");
            }
        });

        tencentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gaoDeCheckBox.setVisibility(View.GONE);
                baiduCheckBox.setVisibility(View.GONE);
                tencentCheckBox.setVisibility(View.VISIBLE);
                tencentCheckBox.setChecked(true);
                finalView.setTag("com.tencent.map");
            }
        });

        // finalView1 and finalView refer to the same inflated view.
        final View finalView1 = view;
        final Dialog dialog = new AlertDialog.Builder(context.getApplicationContext(), R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.install_map_tips)
                .setCancelable(true)
                .setView(view)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dismissDialogAndStopService(context, dialog);
                    }
                })
                .setNegativeButton(R.string.mc_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialogAndStopService(context, dialog);
                    }
                })
                .setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The selection is read at click time, so the last row tapped wins over
                        // the default.
                        installMap((String) finalView1.getTag());
                        dismissDialogAndStopService(context, dialog);
                    }

                    private void installMap(String mapPackageName) {
                        ActivityJump.installApp(context, mapPackageName);
                        // The statistic value is 1, 2 or 3 for the three known packages, and an
                        // unknown package keeps the starting value 1. Example: tag
                        // "com.tencent.map" records "3".
                        int buttonName = 1;
                        switch (mapPackageName) {
                            case "com.autonavi.minimap":
                                buttonName = 1;
                                break;
                            case "com.baidu.BaiduMap":
                                buttonName = 2;
                                break;
                            case "com.tencent.map":
                                buttonName = 3;
                                break;
                            default:
                                break;
                        }
                        UsageStatics.getInstance().onEventWithProperty("event_click_map_dialog",
                                "page_personal_assistant", "button_name", String.valueOf(buttonName));
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(true);
        setDialogKeyListener(dialog, context);
        setSystemAlertWindowType(dialog.getWindow());
        currentDialog = dialog;
        dialog.show();
    }

    public static void setDialogKeyListener(final Dialog dialog, final Context context) {
        if (dialog == null || context == null) {
            return;
        }
        WindowFlags.setInterceptHomeKey(dialog.getWindow());
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                Log.d("DialogUtil", "keyCode:" + keyCode);
                // A null event is consumed without closing the dialog.
                if (event == null) {
                    return true;
                }
                // Key code 3 is the Home key code and only its ACTION_UP counts, while Back closes
                // the dialog on any action, down or up.
                boolean isHomeKey = 3 == keyCode && KeyEvent.ACTION_UP == event.getAction();
                if (isHomeKey || KeyEvent.KEYCODE_BACK == keyCode) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                // After Home the dialog is dismissed first and the home screen is launched 300 ms
                // later through ActivityJump with the application context.
                if (isHomeKey) {
                    Observable.just(0).delay(300, TimeUnit.MILLISECONDS).subscribeOn(WorkerScheduler.mainThread).subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer integer) {
                            ActivityJump.goHome(context.getApplicationContext());
                        }
                    });
                }
                // Every key is consumed, so the dialog's default key handling never runs.
                return true;
            }
        });
    }
}
