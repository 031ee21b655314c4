/*
 * Describes one quick action: a target package and app name, an intent string, an action name, a
 * default icon, version bounds, a device state, and optional mini-program and recommendation data.
 * buildShortCutQuickAction creates one from an intent, action name and package, resolves the app
 * name through AppUtil, and derives actionFlag. Identity for equals and hashCode rests only on
 * package name, app name and action name, so two actions that differ only in intent or order
 * compare equal. The package and icon setters raise dirtyMixedIconUri, which this class never
 * clears.
 */
package com.meizu.assistant.service.module;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.tools.BeanClass;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@BeanClass
public class QuickAction {
    /**
     * The non-zero states are distinct powers of two (1, 2, 4, 8). STATE_OK_TO_SHOW is 11, the
     * bitwise OR of STATE_OK, STATE_NOT_INSTALLED and STATE_NOT_LOGIN (1|2|8), which leaves out
     * STATE_VERSION_MISMATCH.
     */
    public static final int STATE_NONE = 0;// 未知状态
    public static final int STATE_OK = 1;// 正常，应用安装且已授权
    public static final int STATE_NOT_INSTALLED = 2; // 应用未安装
    public static final int STATE_VERSION_MISMATCH = 4; // 版本不匹配
    public static final int STATE_NOT_LOGIN = 8; // 应用未登录
    // 以上状态为设备当前状态，要做展示判断用此值
    public static final int STATE_OK_TO_SHOW = 11;
    // 以上状态不支持组合，用此值表明组合
    public static final int STATE_ALL = -1;

    /**
     * Public and raised by setPackageName and setIconDefault, but no code in this class resets it,
     * so clearing is left to the reader of the flag.
     */
    public boolean dirtyMixedIconUri;

    /**
     * These strings start empty rather than null, which lets equals and hashCode dereference
     * packageName, appName and actionName on a fresh instance. A setter passed null still stores
     * null.
     */
    private String activityName = "";
    private String packageName = "";
    private String appName = "";
    private String intent = "";
    private String actionName = "";
    private String iconDefault = "";
    /**
     * Null until updateActionFlag runs. setAppName and setActionName do not refresh it, so it can
     * lag behind them.
     */
    private String actionFlag;
    private int id;
    private int order;
    private int minVersionCode;
    private int maxVersionCode;
    private int state;
    /**
     * 小程序的原始id，为空时不是小程序
     */
    private String appOriginId;
    private String pagePath;
    private Long recommendWeight;
    private Long recommendTime;

    /**
     * Returns null when intent, actionName or pkgName is empty or null. The flag is computed last
     * because it concatenates appName, so computing it earlier would capture the empty default.
     * Example: app name "Notes" and action "New" give "Notes/New". dirtyMixedIconUri stays false
     * here because packageName is assigned directly instead of through setPackageName.
     */
    public static QuickAction buildShortCutQuickAction(Context context,
                                                       String intent,
                                                       String actionName,
                                                       String pkgName) {
        if (TextUtils.isEmpty(intent) || TextUtils.isEmpty(actionName) || TextUtils.isEmpty(pkgName)) {
            return null;
        }
        QuickAction action = new QuickAction();
        action.intent = intent;
        action.actionName = actionName;
        action.packageName = pkgName;
        action.appName = AppUtil.getAppName(context, pkgName);
        action.updateActionFlag();
        return action;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getActionFlag() {
        return this.actionFlag;
    }

    /**
     * Call this again after changing appName or actionName; a null appName produces text beginning
     * "null/".
     */
    public void updateActionFlag() {
        this.actionFlag = this.appName + "/" + actionName;
    }

    public void setId(int id) {
        this.id = id;
    }


    public int getId() {
        return id;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
        this.dirtyMixedIconUri = true;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    /**
     * Never returns null, since null is mapped to the empty string both here and in the setter.
     */
    public String getIconDefault() {
        return iconDefault == null ? "" : iconDefault;
    }

    public void setIconDefault(String iconDefault) {
        this.iconDefault = iconDefault == null ? "" : iconDefault;
        this.dirtyMixedIconUri = true;
    }

    public int getMinVersionCode() {
        return minVersionCode;
    }

    public void setMinVersionCode(int minVersionCode) {
        this.minVersionCode = minVersionCode;
    }

    public int getMaxVersionCode() {
        return maxVersionCode;
    }

    public void setMaxVersionCode(int maxVersionCode) {
        this.maxVersionCode = maxVersionCode;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getAppOriginId()
    {
        return appOriginId;
    }

    public void setAppOriginId(String appOriginId)
    {
        this.appOriginId = appOriginId;
    }

    public String getPagePath()
    {
        return pagePath;
    }

    public void setPagePath(String pagePath)
    {
        this.pagePath = pagePath;
    }

    public Long getRecommendWeight()
    {
        return recommendWeight;
    }

    public void setRecommendWeight(Long recommendWeight)
    {
        this.recommendWeight = recommendWeight;
    }

    public Long getRecommendTime()
    {
        return recommendTime;
    }

    public void setRecommendTime(Long recommendTime)
    {
        this.recommendTime = recommendTime;
    }

    /**
     * Compares only the three identity fields and ignores id, intent, order, state and the rest,
     * which keeps it consistent with hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        QuickAction other = (QuickAction) obj;
        return packageName.equals(other.packageName)
                && appName.equals(other.appName)
                && actionName.equals(other.actionName);
    }

    /**
     * Uses the same three fields as equals with multiplier 31, so equal actions produce equal
     * hashes.
     */
    @Override
    public int hashCode() {
        int result = packageName.hashCode();
        result = 31 * result + appName.hashCode();
        result = 31 * result + actionName.hashCode();
        return result;
    }

    /**
     * isWxMiniProgram is derived and prints true when appOriginId is non-empty. recommendWeight
     * and pagePath are not printed.
     */
    @Override
    public String toString() {
        return "QuickAction{"
                + "flag='" + actionFlag + '\''
                + ",activityName='" + activityName + '\''
                + ", packageName='" + packageName + '\''
                + ", appName='" + appName + '\''
                + ", intent='" + intent + '\''
                + ", actionName='" + actionName + '\''
                + ", iconDefault='" + iconDefault + '\''
                + ", minVersionCode=" + minVersionCode
                + ", maxVersionCode=" + maxVersionCode
                + ", id='" + id + '\''
                + ", order='" + order + '\''
                + ", dirtyMixedIconUri=" + dirtyMixedIconUri
                + ", isWxMiniProgram=" + !TextUtils.isEmpty(appOriginId)
                + ", recommendTime=" + recommendTime
                + ", state=" + state
                + '}';
    }

    /**
     * Source-retention marker with no members. It disappears at compile time and does not restrict
     * which ints are passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
    }
}
