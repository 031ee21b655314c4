package com.meizu.assistant.remote;

import android.app.PendingIntent;
import android.content.Intent;

public class ClickParam {
    private int animationType;
    private PendingIntent additionPendingIntent;
    private Intent additionPendingIntentExtra;
    private int collapseStatusBarType;
    private int enterAnim;
    private int exitAnim;
    /**
     * The resolver values have no setters here; only fromIntent fills them.
     */
    private int resolverAnimationType;
    private int resolverEnterAnim;
    private int resolverExitAnim;
    private boolean showTodoDialog;

    public void setShowTodoDialog(boolean showTodoDialog) {
        this.showTodoDialog = showTodoDialog;
    }

    public boolean isShowTodoDialog() {
        return this.showTodoDialog;
    }

    public ClickParam setCollapseStatusBarType(int collapseStatusBarType) {
        this.collapseStatusBarType = collapseStatusBarType;
        return this;
    }

    public ClickParam setAnimationType(int animationType) {
        this.animationType = animationType;
        return this;
    }

    /**
     * Setting explicit animations also forces animationType to 1, replacing any earlier
     * setAnimationType. Call setAnimationType afterwards to choose another type.
     */
    public ClickParam setEnterExitAnim(int enterAnim, int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        this.animationType = 1;
        return this;
    }

    public ClickParam setAdditionPendingIntent(PendingIntent pendingIntent) {
        this.additionPendingIntent = pendingIntent;
        return this;
    }

    public ClickParam setAdditionPendingIntentExtra(Intent intent) {
        this.additionPendingIntentExtra = intent;
        return this;
    }

    public int getCollapseStatusBarType() {
        return this.collapseStatusBarType;
    }

    public int getAnimationType() {
        return this.animationType;
    }

    public int getEnterAnim() {
        return this.enterAnim;
    }

    public int getExitAnim() {
        return this.exitAnim;
    }

    public int getResolverAnimationType() {
        return this.resolverAnimationType;
    }

    public int getResolverEnterAnim() {
        return this.resolverEnterAnim;
    }

    public int getResolverExitAnim() {
        return this.resolverExitAnim;
    }

    public PendingIntent getAdditionPendingIntent() {
        return this.additionPendingIntent;
    }

    public Intent getAdditionPendingIntentExtra() {
        return this.additionPendingIntentExtra;
    }

    public static ClickParam fromIntent(Intent intent) {
        // A null intent yields all defaults: zero ints, null intents and false.
        if (intent == null) {
            return new ClickParam();
        }
        ClickParam clickParam = new ClickParam();
        clickParam.collapseStatusBarType = intent.getIntExtra("assistant_collapse_status_bar_type", 0);
        clickParam.animationType = intent.getIntExtra("assistant_animation_type", 0);
        clickParam.enterAnim = intent.getIntExtra("assistant_enter_anim", 0);
        clickParam.exitAnim = intent.getIntExtra("assistant_exit_anim", 0);
        clickParam.resolverAnimationType = intent.getIntExtra("assistant_resolver_animation_type", 0);
        clickParam.resolverEnterAnim = intent.getIntExtra("assistant_resolver_enter_anim", 0);
        clickParam.resolverExitAnim = intent.getIntExtra("assistant_resolver_exit_anim", 0);
        // A missing key gives null here, the same as an unset field.
        clickParam.additionPendingIntent = (PendingIntent) intent.getParcelableExtra("assistant_addition_pending_intent");
        clickParam.additionPendingIntentExtra = (Intent) intent.getParcelableExtra("assistant_addition_pending_intent_extra");
        clickParam.showTodoDialog = intent.getBooleanExtra("assistant_is_show_todo_dialog", false);
        return clickParam;
    }

    /**
     * Overwrites any extras already under these keys and returns the same intent for chaining;
     * null PendingIntent and Intent fields are stored as null values.
     */
    public Intent writeToIntent(Intent intent) {
        intent.putExtra("assistant_collapse_status_bar_type", this.collapseStatusBarType);
        intent.putExtra("assistant_animation_type", this.animationType);
        intent.putExtra("assistant_enter_anim", this.enterAnim);
        intent.putExtra("assistant_exit_anim", this.exitAnim);
        intent.putExtra("assistant_resolver_animation_type", this.resolverAnimationType);
        intent.putExtra("assistant_resolver_enter_anim", this.resolverEnterAnim);
        intent.putExtra("assistant_resolver_exit_anim", this.resolverExitAnim);
        intent.putExtra("assistant_addition_pending_intent", this.additionPendingIntent);
        intent.putExtra("assistant_addition_pending_intent_extra", this.additionPendingIntentExtra);
        intent.putExtra("assistant_is_show_todo_dialog", this.showTodoDialog);
        return intent;
    }

    @Override
    public String toString() {
        // showTodoDialog and the addition Intent are left out of this string.
        return "ClickParam{collapseStatusBarType=" + this.collapseStatusBarType + ", animationType=" + this.animationType + ", enterAnim=" + this.enterAnim + ", exitAnim=" + this.exitAnim + ", resolverAnimationType=" + this.resolverAnimationType + ", resolverEnterAnim=" + this.resolverEnterAnim + ", resolverExitAnim=" + this.resolverExitAnim + ", additionPendingIntent=" + this.additionPendingIntent + '}';
    }
}
