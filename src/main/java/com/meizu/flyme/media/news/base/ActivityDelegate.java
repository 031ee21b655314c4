/*
 * Lifecycle helper that an activity drives: attach stores the activity, detach clears it, and the
 * other hooks are empty, so subclasses override only what they need and call super as @CallSuper
 * requires. The stored activity is non-null only between attach and detach.
 */
package com.meizu.flyme.media.news.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;

public class ActivityDelegate {
    private Activity activity;

    /**
     * The cast is unchecked, so the result takes whatever type the caller assigns it to. A wrong
     * type fails with ClassCastException at the call site, and the result is null before attach or
     * after detach.
     */
    @SuppressWarnings("unchecked")
    public final <T extends Activity> T getActivity() {
        return (T) activity;
    }

    @CallSuper
    public void attach(Activity activity, @Nullable Bundle savedInstanceState) {
        this.activity = activity;
    }

    /**
     * A detach from any activity other than the attached one is rejected, so only the activity
     * that set the reference can clear it.
     */
    @CallSuper
    public void detach(Activity activity) {
        if (this.activity != activity) {
            throw new IllegalArgumentException("onDestroy");
        }
        this.activity = null;
    }

    @CallSuper
    public void onStart(Activity activity) {
        
    }

    @CallSuper
    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        
    }

    @CallSuper
    public void onRestart(Activity activity) {
        
    }

    @CallSuper
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        
    }

    /**
     * Returning true tells the host activity that the back press was consumed; the default false
     * lets normal back handling run.
     */
    @CallSuper
    protected boolean interceptBackPressed() {
        return false;
    }

    @CallSuper
    public void onResume(Activity activity) {
        
    }

    @CallSuper
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        
    }

    @CallSuper
    public void onPause(Activity activity) {
        
    }

    @CallSuper
    public void onStop(Activity activity) {

    }
}
