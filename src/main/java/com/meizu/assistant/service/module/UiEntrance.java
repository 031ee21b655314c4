/*
 * Describes a UI entrance as an immutable package name, activity name and account package.
 * ENTRANCES lists three fixed entrances that share one package and one account package and differ
 * only by activity name.
 */
package com.meizu.assistant.service.module;

/**
 * UI入口
 */

public class UiEntrance {
    public final String packageName;
    public final String activityName;
    public final String accountPackage;


    public UiEntrance(String packageName, String activityName, String accountPackage) {
        this.packageName = packageName;
        this.activityName = activityName;
        this.accountPackage = accountPackage;
    }


    /** 配置微信收付款、AA二维码UI入口 */
    public static final UiEntrance[] ENTRANCES = new UiEntrance[]{
            // 微信收付款
            new UiEntrance("com.tencent.mm", "WalletOfflineCoinPurseUI", "com.tencent.mm.account"),
            // 微信收款
            new UiEntrance("com.tencent.mm", "collect.ui.CollectMainUI", "com.tencent.mm.account"),
            // 微信AA二维码
            new UiEntrance("com.tencent.mm", "aa.ui.AAEntranceUI", "com.tencent.mm.account")
    };
}
