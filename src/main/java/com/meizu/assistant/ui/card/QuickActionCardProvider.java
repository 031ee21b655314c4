/*
 * Shows one quick-action card built from the quick action manager's cached actions, with its
 * folded state stored in the card fold setting. refreshCard loads those actions on
 * WorkerScheduler.single and builds the card, then adds or updates it on WorkerScheduler.cards. It
 * runs on creation, on each result delivered to the registered listener, and after package events.
 * A single broadcast receiver handles fold clicks, WeChat refresh and logout broadcasts, package
 * changes for two packages, and a local broadcast that opens an install prompt. cardId stays 0
 * until the first card is added and is then reused for every later update.
 */
package com.meizu.assistant.ui.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.WorkerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ResultCallback;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.settings.CardFoldSetting;
import com.meizu.assistant.service.base.WxAppManager;
import com.meizu.assistant.service.module.QuickAction;
import com.meizu.assistant.tools.IntentHelper;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.cardmanager.CardProvider;
import com.meizu.assistant.ui.util.DialogUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

import flyme.support.v7.app.AlertDialog;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class QuickActionCardProvider extends CardProvider {
    /**
     * Zero until showCard adds the card; after that every update, including fold toggles, targets
     * this id.
     */
    private int cardId;
    /**
     * Held so the callback is created only once and can be passed back in
     * unregisterQuickActionListener.
     */
    private ResultCallback<List<QuickAction>> quickActionListener;
    /**
     * Time of the last accepted fold click, used for the 300 ms debounce.
     */
    private long lastFoldTime;
    /**
     * The most recently shown install prompt; onDestroy dismisses it if it is still showing.
     */
    private AlertDialog installDialog;

    /**
     * Serves three registrations made in registerReceivers: system fold and WeChat actions, the
     * local install action, and package events. Any other action falls through the switch and is
     * ignored.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case "QuickActionCard.ACTION_FOLD":
                    long foldTime = System.currentTimeMillis();
                    // A click within 300 ms of the last accepted click is dropped and does not
                    // move lastFoldTime. For example, clicks at 1000, 1200 and 1350 ms toggle only
                    // at 1000 and 1350. Math.abs also rejects a click that lands up to 300 ms
                    // before the stored time.
                    if (Math.abs(foldTime - lastFoldTime) < 300) {
                        return;
                    }
                    lastFoldTime = foldTime;
                    toggleFold();
                    break;
                case "com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP":
                    onWxAppStart();
                    break;
                case "com.tencent.mm.login.ACTION_LOGOUT":
                    onWxAppLogout();
                    break;
                case "com.meizu.assistant.action.QUICK_ACTION_APP_INSTALL":
                    showInstallDialog(intent);
                    break;
                case Intent.ACTION_PACKAGE_ADDED:
                case Intent.ACTION_PACKAGE_REMOVED:
                case Intent.ACTION_PACKAGE_DATA_CLEARED:
                    // WxAppManager is notified before the card refresh, so the refreshed actions
                    // can reflect the install, removal or data clear.
                    onPackageEvent(intent);
                    refreshCard();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(final Context context) {
        // Runs on the default single thread: the card is first built from whatever is already
        // cached, then receivers and the listener are registered, and finally the manager is asked
        // to refresh.
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                refreshCard();
                registerReceivers();
                registerQuickActionListener();
                WxAppManager.getInstance(context);
                ServiceLocator.getQuickActionManager().refresh();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed immediately on the calling thread; the receivers and the
        // listener are released later on the single thread.
        hideInstallDialog();
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                unregisterReceivers();
                unregisterQuickActionListener();
            }
        });
    }

    private void registerReceivers() {
        //折叠点击及微信广播
        final IntentFilter filter = new IntentFilter("QuickActionCard.ACTION_FOLD");
        filter.addAction("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        filter.addAction("com.tencent.mm.login.ACTION_LOGOUT");
        getContext().registerReceiver(actionReceiver, filter);

        //应用未安装dialog
        final IntentFilter dialogFilter = new IntentFilter("com.meizu.assistant.action.QUICK_ACTION_APP_INSTALL");
        // The install action is accepted only through LocalBroadcastManager, so only broadcasts
        // sent within this process can raise the prompt.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(actionReceiver, dialogFilter);

        //包更改/安装/卸载
        final IntentFilter packageFilter = new IntentFilter();
        packageFilter.addDataScheme("package");
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
        // Scheme-specific parts with literal matching (type 0) limit package events to exactly
        // these two package names.
        packageFilter.addDataSchemeSpecificPart("com.tencent.mm", 0);
        packageFilter.addDataSchemeSpecificPart("com.eg.android.AlipayGphone", 0);
        getContext().registerReceiver(actionReceiver, packageFilter);
    }

    private void unregisterReceivers() {
        // Context.unregisterReceiver removes every filter registered for actionReceiver with the
        // context; the local unregister removes the local filter.
        getContext().unregisterReceiver(actionReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(actionReceiver);
    }

    private void registerQuickActionListener() {
        // The null check makes repeat calls do nothing. Every result the manager delivers to the
        // callback triggers refreshCard.
        if (quickActionListener == null) {
            quickActionListener = new ResultCallback<List<QuickAction>>() {
                @Override
                public void onResult(List<QuickAction> quickActions) {
                    refreshCard();
                }
            };
            ServiceLocator.getQuickActionManager().requestActions(quickActionListener);
        }
    }

    private void unregisterQuickActionListener() {
        if (quickActionListener != null) {
            ServiceLocator.getQuickActionManager().requestCachedActions(quickActionListener);
            // Clearing the field lets a later registerQuickActionListener create and request a
            // fresh callback.
            quickActionListener = null;
        }
    }

    /**
     * When loadQuickActions returns null, the map yields null and the subscriber leaves any
     * existing card unchanged.
     */
    private void refreshCard() {
        Observable.just(0)
                .map(new Func1<Integer, RemoteViews>() {
                    @Override
                    public RemoteViews call(Integer integer) {
                        List<QuickAction> options = loadQuickActions();
                        if (options != null) {
                            boolean folded = ServiceLocator.getDataService().cardFoldSetting.isQuickActionFolded();
                            return QuickActionCard.createQuickActionCard(getContext(), options, folded);
                        }
                        return null;
                    }
                })
                .subscribeOn(WorkerScheduler.single)
                .observeOn(WorkerScheduler.cards)
                .subscribe(new Action1<RemoteViews>() {
                               @Override
                               public void call(RemoteViews views) {
                                   if (views != null) {
                                       showCard(views);
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                );
    }

    private void showCard(RemoteViews views) {
        // The first card is added with the user-define popup and zero times; later calls only
        // replace its views.
        if (cardId <= 0) {
            cardId = addCard(views, QuickActionCard.buildUserDefinePopup(getContext()),
                    0, 0);
        } else {
            updateCard(cardId, views);
        }
    }

    @WorkerThread
    private List<QuickAction> loadQuickActions() {
        // Can return null, in which case refreshCard shows nothing new.
        return ServiceLocator.getQuickActionManager().getCachedActions();
    }

    private void onPackageEvent(Intent intent) {
        // Only WeChat changes are forwarded to WxAppManager, together with the broadcast action.
        // Alipay events lead only to the card refresh in the receiver.
        String packageName = IntentHelper.getSchemeSpecificPart(intent);
        if ("com.tencent.mm".equals(packageName)) {
            WxAppManager.getInstance(getContext()).onPackageChanged(intent.getAction());
        }
    }

    private void onWxAppStart() {
        // After the delay, re-registers with WxAppManager on WorkerScheduler.single; errors are
        // only printed.
        Observable.just(0)
                .delay(5000L, TimeUnit.MICROSECONDS)
                .observeOn(WorkerScheduler.single)
                .subscribe(
                        new Action1<Integer>() {
                            @Override
                            public void call(Integer o) {
                                Log.i("QuickActionCardProvider", "onWxAppStart");
                                WxAppManager.getInstance(getContext()).reRegister();
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                );
    }

    private void onWxAppLogout() {
        // Follows the same delayed path as onWxAppStart, but marks the WeChat session as logged
        // out.
        Observable.just(0)
                .delay(5000L, TimeUnit.MICROSECONDS)
                .observeOn(WorkerScheduler.single)
                .subscribe(
                        new Action1<Integer>() {
                            @Override
                            public void call(Integer o) {
                                Log.i("QuickActionCardProvider", "onWxAppLoginOut");
                                WxAppManager.getInstance(getContext()).setLoggedOut();
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                );
    }

    private void toggleFold() {
        Observable.just("")
                .map(
                        new Func1<String, RemoteViews>() {
                            @Override
                            public RemoteViews call(String input) {
                                // Writes the inverse of the current state before building the
                                // card, so the stored setting and the built views agree. For
                                // example, folded true stores false and builds an unfolded fold
                                // card.
                                CardFoldSetting setting = ServiceLocator.getDataService().cardFoldSetting;
                                boolean folded = setting.isQuickActionFolded();
                                setting.setFolded("key_quick_action_fold", !folded);
                                return QuickActionCard.createFoldCard(getContext(), !folded);
                            }
                        }
                )
                .subscribeOn(WorkerScheduler.single)
                .observeOn(WorkerScheduler.cards)
                .subscribe(new Action1<RemoteViews>() {
                               @Override
                               public void call(RemoteViews views) {
                                   // Applied as an animated partial update to the existing card,
                                   // not as a full rebuild through refreshCard.
                                   updateCardPartialAnimated(cardId, views);
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                );
    }

    @Override
    protected boolean onCardAction(String action, String id, long entityId, Intent intent) {
        // Any card action opens the quick actions settings and is reported as handled.
        ActivityJump.startQuickActionsSettings(getContext());
        return true;
    }

    private void showInstallDialog(Intent intent) {
        // Both extras come from the local install broadcast: the app name fills the not-installed
        // message, and the package name is what the install button acts on.
        String appName = intent.getStringExtra("app_name");
        final String packageName = intent.getStringExtra("pkg_name");
        String message = getResources2().getString(R.string.quick_actions_app_not_installed, appName);

        // Built on the application context with the dialog alert theme. DialogUtil then sets its
        // window type and key listener before it is shown.
        installDialog = new AlertDialog.Builder(getContext().getApplicationContext(),
                R.style.Base_Theme_Flyme_AppCompat_Light_Dialog_Alert)
                .setTitle(message)
                .setPositiveButton(R.string.install_app, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts the automatic recovery of the package, then closes the prompt.
                        ActivityJump.recoverAppAuto(getContext(), packageName);
                        dismissDialog(dialog);
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog(dialog);
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Every close path goes through dismissDialog, which ignores a null
                        // dialog.
                        dismissDialog(dialogInterface);
                    }
                }).setCancelable(true).create();
        // Besides the cancel allowed by setCancelable(true), a touch outside the dialog also
        // closes it.
        installDialog.setCanceledOnTouchOutside(true);
        DialogUtil.setSystemAlertWindowType(installDialog.getWindow());
        DialogUtil.setDialogKeyListener(installDialog, getContext());
        installDialog.show();
    }

    private void dismissDialog(DialogInterface dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void hideInstallDialog() {
        // The field is cleared only when the dialog was still showing at this point.
        if (installDialog != null && installDialog.isShowing()) {
            installDialog.dismiss();
            installDialog = null;
        }
    }
}
