package com.meizu.assistant.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.api.settings.FunSwitchSetting;
import com.meizu.assistant.remote.ApkCodeCardBridge;
import com.meizu.assistant.remote.CardBridge;
import com.meizu.assistant.remote.util.KeyguardHelper;
import com.meizu.assistant.remote.util.KeyguardUtil;
import com.meizu.assistant.service.util.CtaUtil;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.WeakRunnable;
import com.meizu.assistant.tools.WindowFlags;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.StatusBarHelper;
import com.meizu.assistant.ui.card2.VoiceManager;
import com.meizu.assistant.ui.card2.WallpaperGetter;
import com.meizu.assistant.ui.data.VoiceBallGuide;
import com.meizu.assistant.ui.module.CardIcon;
import com.meizu.assistant.ui.util.DialogUtil;
import com.meizu.assistant.ui.util.InputMethodUtil;
import com.meizu.assistant.ui.util.LauncherSupportManager;
import com.meizu.assistant.ui.util.SoftInputUtil;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.functions.Action1;

public class FakeLauncherActivity extends Activity
        implements CtaUtil.CtaCallback,
        VoiceBallGuide.DismissListener,
        VoiceManager.VoiceEventListener, WallpaperGetter.WallpaperListener{
    private static final String TAG = "FakeLauncherActivity";

    /**
     * Set after super.onPause and cleared in onResume. A HOME key release is acted on only while
     * this is false.
     */
    private boolean paused;

    private VoiceManager floatView;
    private VoiceBallGuide ballManager;

    /**
     * Written on the worker thread and read on the main thread. It keeps showFloatView from
     * showing the ball twice and keeps dismissFloatView from queuing a hide when nothing is shown.
     */
    private boolean floatViewShowing;

    /**
     * Set when the ball is clicked. The next user interaction cancels recognition once.
     */
    private boolean waitingForInput;
    /**
     * Stops repeated interactions from queuing more cancels until the worker clears both flags.
     */
    private boolean cancelingRecognize;

    private View contentView;
    private CardBridge cardBridge;

    private Runnable showCardRunnable;
    private Runnable readyRunnable;

    private FunSwitchSetting settings;

    private ScreenStateReceiver screenReceiver;

    /**
     * Wall-clock time of the last onResume, used for the 3000 ms guide-click window in
     * onFloatViewStartClick.
     */
    private long lastResumeTime;

    /**
     * Set by every handled intent. It is cleared on a pause while unlocked, or when the first show
     * starts quick-ask recognition, so auto-recognition happens at most once per launch.
     */
    private boolean freshLaunch;

    private BroadcastReceiver windowModeReceiver;

    private boolean resumed;

    /**
     * True only for a "WINDOW_POLICY" launch with privacy support while the keyguard is locked. It
     * decides whether ScreenStateReceiver is registered and whether HOME finishes or goes home.
     */
    private boolean keyguardLocked;

    private boolean windowPolicyLaunch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        long start = SystemClock.uptimeMillis();
        // Must be read before handleIntent, which queries the privacy setting.
        settings = ServiceLocator.getDataService().funSwitchSetting;
        // Runs before super.onCreate and setContentView, so the lock-screen window flags are in
        // place before content is attached.
        handleIntent(getIntent());

        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTransparentStatusBar(this, getWindow());
        WallpaperGetter.getInstance(getApplicationContext()).addListener(this);
        WindowFlags.setSystemUiFlags(this, false, true);

        // Static flag raised for the activity's lifetime and cleared first thing in onDestroy.
        LauncherSupportManager.fakeLauncherAlive = true;

        cardBridge = new ApkCodeCardBridge(getApplication());
        cardBridge.onHostCreate(this);

        contentView = cardBridge.getView();
        contentView.setFitsSystemWindows(true);
        setContentView(contentView);
        // While consent is pending, the dialog is shown and this activity waits for onCtaAccepted
        // to post the card. The same check gates card and ball work in onStart and onResume.
        if (CtaUtil.needShowCtaDialog(this)) {
            DialogUtil.showPermissionDialog(new WeakReference<Activity>(this));
            CtaUtil.addListener(this);
        } else {
            postShowCard();
        }

        floatView = VoiceManager.getInstance(getApplicationContext());

        // Does nothing unless handleIntent found the keyguard locked.
        registerScreenReceiver();

        // Each activity gets its own guide instance; its dismiss listener is set in onResume and
        // cleared in onDestroy.
        ballManager = new VoiceBallGuide(getApplication());
        registerWindowModeReceiver();
        Log.d(TAG, "onCreate time = " + (SystemClock.uptimeMillis() - start));
    }

    private void postShowCard(){
        // The task holds the activity weakly and is kept in a field so onDestroy can remove it if
        // it has not run yet.
        showCardRunnable = new DeferredShowTask(this);
        contentView.post(showCardRunnable);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        long start = SystemClock.elapsedRealtime();
        // Intents that arrive while the activity is alive go through the same check, so
        // freshLaunch and the lock state are reset per launch.
        handleIntent(intent);
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent time = " + (SystemClock.elapsedRealtime() - start));
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.main_activity_close_enter,
                R.anim.main_activity_close_exit);
    }

    @Override
    protected void onStart() {
        long start = SystemClock.elapsedRealtime();
        super.onStart();
        if(!CtaUtil.needShowCtaDialog(this)){
            refreshFloatView(false);
        }
        UsageStatics.getInstance().onPageStart( "page_personal_assistant");
        Log.d(TAG, "onStart time = " + (SystemClock.elapsedRealtime() - start));
    }

    @Override
    protected void onResume() {
        long start = SystemClock.elapsedRealtime();
        super.onResume();
        resumed = true;
        ballManager.setDismissListener(this);
        paused = false;
        // Card resume, guide and ball wait for consent; onCtaAccepted later runs the same card and
        // ball steps.
        if(!CtaUtil.needShowCtaDialog(this)){
            resumeCard();
            tryShowBall();
            refreshFloatView(false);
        }

        lastResumeTime = System.currentTimeMillis();
        Log.d(TAG, "onResume time = " + (SystemClock.elapsedRealtime() - start));
    }

    private void tryShowBall(){
        if(shouldShowBall()){
            ballManager.show(this);
        }
    }

    @Override
    protected void onPause() {
        long start = SystemClock.elapsedRealtime();
        resumed = false;
        // A pause while the keyguard is locked keeps freshLaunch set, so a later show can still
        // start quick-ask recognition.
        if(!KeyguardUtil.isKeyguardLocked(this)){
            freshLaunch = false;
        }

        // The ball is hidden before the card is told about the leave and the host pause.
        dismissFloatView();
        if (cardBridge != null) {
            cardBridge.onCardPageLeave();
            cardBridge.onHostPause();
        }

        super.onPause();
        paused = true;
        // The guide is dismissed only after paused is set, and it can show again in the next
        // onResume.
        pauseBall();
        Log.d(TAG, "onPause time = " + (SystemClock.elapsedRealtime() - start));
    }

    @Override
    public void onWindowFocusChanged(boolean isFocus) {
        AssistantLog.debug(TAG, "onWindowFocusChanged isFocus:" + isFocus);
        // Losing focus hides the ball; regaining it checks again whether it should be shown.
        if (isFocus) {
            refreshFloatView(false);
        } else {
            dismissFloatView();
        }
    }

    @Override
    protected void onStop() {
        long start = SystemClock.elapsedRealtime();
        super.onStop();
        UsageStatics.getInstance().onPageStop( "page_personal_assistant");
        Log.d(TAG, "onStop time = " + (SystemClock.elapsedRealtime() - start));
    }

    @Override
    protected void onDestroy() {
        long start = SystemClock.elapsedRealtime();
        LauncherSupportManager.fakeLauncherAlive = false;
        unregisterWindowModeReceiver();
        CtaUtil.removeListener(this);
        ballManager.setDismissListener(null);
        floatView.setEventListener(null);
        WallpaperGetter.getInstance(getApplicationContext()).removeListener(this);
        // Pending show tasks are removed so they cannot post to or touch a view that is being torn
        // down.
        if (showCardRunnable != null) {
            contentView.removeCallbacks(showCardRunnable);
        }
        if (readyRunnable != null) {
            contentView.removeCallbacks(readyRunnable);
        }
        unregisterScreenReceiver();

        if (cardBridge != null) {
            cardBridge.onHostDestroy();
        }

        SoftInputUtil.initRemote(this);
        super.onDestroy();
        Log.d(TAG, "onDestroy time = " + (SystemClock.elapsedRealtime() - start));
    }

    private void refreshFloatView(final boolean force) {
        // The empty item only moves the work onto WorkerScheduler.single, which orders it with
        // dismiss and cancel work. force skips the guide check.
        Observable.just("")
                .observeOn(WorkerScheduler.single)
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        showFloatView(force);
                    }
                });
    }

    private void showFloatView(boolean force){
        // No ball where LauncherSupportManager reports support. Unless forced, none while the
        // guide should show, so guide and ball never appear together.
        if (LauncherSupportManager.getInstance(getApplication()).isSupported()) {
            return;
        }
        if(!force && shouldShowBall()){
            return;
        }

        AssistantLog.debug(TAG, "isBallVisible:" + floatViewShowing);
        if (!floatViewShowing) {
            // The ball needs both the version check and the ball setting. Bound, resumed and no
            // soft keyboard means show. Unbound means bind, and onServiceConnected2 refreshes
            // again. Bound but paused or with the keyboard up does nothing.
            if(floatView.isVersionAtLeast7() && settings.isVoiceSupportBallEnabled()){
                floatView.setEventListener(this);
                if(floatView.isBound() && resumed && !InputMethodUtil.isSoftInputShown(getApplicationContext())) {
                    // The first show after a fresh launch with quick ask enabled also starts
                    // recognition, and freshLaunch is cleared so later shows only display the
                    // ball.
                    if(freshLaunch && settings.isVoiceSupportQuickAskEnabled()){
                        freshLaunch = false;
                        floatView.showFloatViewAndStartRecognize();
                    }else{
                        floatView.showFloatView();
                    }
                    AssistantLog.debug(TAG, "floatView show");
                    floatViewShowing = true;
                }else if(!floatView.isBound()){
                    floatView.bind();
                }
            }
        }
    }

    @Override
    public void onCtaAccepted() {
        postShowCard();
        resumeCard();
        refreshFloatView(false);
    }

    private void resumeCard() {
        if (cardBridge != null) {
            cardBridge.onHostResume();
            cardBridge.onCardPageEnter();
        }
    }

    @Override
    public void onServiceConnected2() {
        refreshFloatView(false);
    }

    @Override
    public void onServiceDisconnected2() {
        // Clearing the flag lets the refresh rebind and show the ball again, but only while
        // resumed.
        if (floatViewShowing && resumed) {
            floatViewShowing = false;
            refreshFloatView(false);
        }
    }

    @Override
    public void onUserInteraction() {
        // e.g. the user starts touching the screen after tapping the ball: recognition is
        // cancelled on the worker, and further touches queue nothing until that runs.
        if (waitingForInput && !cancelingRecognize) {
            cancelingRecognize = true;
            Observable.just("")
                    .observeOn(WorkerScheduler.single)
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            AssistantLog.debug(TAG, "cancelRecognize for input");
                            floatView.cancelRecognize();
                            waitingForInput = false;
                            cancelingRecognize = false;
                        }
                    });
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // MENU is swallowed and keys other than HOME pass through. HOME is consumed on both down
        // and up, but only an up while not paused acts: it finishes when locked and goes home
        // otherwise. While destroyed or finishing, every key is consumed.
        if(!isDestroyed() && !isFinishing()){
            int keyCode = event.getKeyCode();
            if (KeyEvent.KEYCODE_MENU == keyCode) {
                return true;
            }

            // 用户按下HOME键
            if (KeyEvent.KEYCODE_HOME != keyCode) {
                return super.dispatchKeyEvent(event);
            }

            if (!paused && event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_HOME) {
                    if(keyguardLocked){
                        finish();
                    }else{
                        ActivityJump.backToHome(this);
                    }
                }
            }
            return true;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void setBackground(Drawable drawable) {
        getWindow().setBackgroundDrawable(drawable);
    }

    @Override
    public void onFloatViewStartClick() {
        waitingForInput = true;
        // Counts toward the guide only on a fresh launch within 3000 ms of resume. For example,
        // resume at t and click at t+2500 counts; a click at t+3500 does not.
        if(freshLaunch && (System.currentTimeMillis() - lastResumeTime) <= 3000){
            AssistantLog.debug(TAG, "click ball in 3s");
            ballManager.incrementClickCount();
        }
        UsageStatics.getInstance().onEventWithProperty("click_button_voice",
                "page_personal_assistant", "button_name", "btn_click_voice");
    }

    private void registerWindowModeReceiver(){
        if(windowModeReceiver == null){
            windowModeReceiver = new BroadcastReceiver(){

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null || intent.getAction() == null) {
                        return;
                    }

                    // The extra defaults to true, so a broadcast without it hides the ball. The
                    // ball is offered again only when resumed and no soft keyboard is shown.
                    boolean isVisible = intent.getBooleanExtra("window_mode_visible", true);
                    AssistantLog.debug(TAG, "WINDOW_MODE_VISIBLE " + isVisible);
                    if(isVisible){
                        dismissFloatView();
                    }else if(resumed && !InputMethodUtil.isSoftInputShown(FakeLauncherActivity.this)){
                        refreshFloatView(false);
                    }
                }
            };
            IntentFilter filter = new IntentFilter("meizu.intent.action.WINDOW_MODE_VISIBLE");
            registerReceiver(windowModeReceiver, filter);
        }
    }

    private void unregisterWindowModeReceiver(){
        if(windowModeReceiver != null){
            try{
                unregisterReceiver(windowModeReceiver);
            }catch(Exception e){
                Log.w(TAG, "mWindowReceiver unRegister exception:" + e.getMessage());
            } finally {
                // Cleared even if unregistering threw, so a later register builds a new receiver.
                windowModeReceiver = null;
            }
        }
    }

    private void registerScreenReceiver(){
        // Screen-off and unlock events matter only for a locked launch, and unregister checks the
        // same flag.
        if(keyguardLocked && screenReceiver == null){
            screenReceiver = new ScreenStateReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction("com.meizu.voiceassistant.assistant.finish");
            filter.setPriority(Integer.MAX_VALUE);
            registerReceiver(screenReceiver, filter);
        }
    }

    private void unregisterScreenReceiver(){
        if(keyguardLocked && screenReceiver != null){
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    private void handleIntent(Intent intent){
        freshLaunch = true;
        // Only a "WINDOW_POLICY" launch consults the privacy setting and the keyguard; every other
        // launch is treated as unlocked.
        windowPolicyLaunch = "WINDOW_POLICY"
                .equals(intent.getStringExtra("START_ASSISTANT_APP"));
        if (windowPolicyLaunch) {
            boolean isPrivacyOn = settings.isAssistantPrivacySupported();
            boolean isScreenLocked = KeyguardUtil.isKeyguardLocked(this);
            // With privacy support the activity shows over the lock screen. Without it, a locked
            // launch finishes at once and the launch event is not reported.
            if (isPrivacyOn) {
                KeyguardHelper.prepare(this);
                keyguardLocked = isScreenLocked;
                if(keyguardLocked){
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                    // The mask is FLAG_NOT_FOCUSABLE, so only that bit changes, and it is cleared
                    // because FLAG_ALT_FOCUSABLE_IM lies outside the mask.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            } else {
                Log.d(TAG, "isPrivacyOn :" + isPrivacyOn);
                if(isScreenLocked){
                    finish();
                    return;
                }
            }
        }else{
            keyguardLocked = false;
        }

        // Sent for every handled intent, new ones included, with the lock state as "1" or "0".
        UsageStatics.getInstance().onEventWithTwoProperties(
                "event_open_home_page", "page_personal_assistant",
                "launch_from", windowPolicyLaunch ? "launch_from_hard_key" : "launch_from_other",
                "key_guard_locked", keyguardLocked ? "1" : "0");
    }

    @Override
    public void onSpeakBegan(String utterance) {

    }

    @Override
    public void onSpeakInterrupted() {

    }

    @Override
    public void onSpeakCompleted(int i) {

    }

    @Override
    public void setShadeMask(CardIcon.IconKind iconKind) {

    }

    @Override
    public void onDismissed() {
        // Forced, so the ball appears as soon as the guide goes away, even if shouldShowBall still
        // holds.
        refreshFloatView(true);
    }

    @Override
    public void onVolumeChanged(double v) {

    }

    @Override
    public void onPartialResult(String inputText) {

    }

    private void pauseBall(){
        ballManager.dismiss();
    }

    private boolean shouldShowBall(){
        // The guide shows only with the ball enabled, both quick-ask settings off, and the guide
        // reporting it is due.
        return settings.isVoiceSupportBallEnabled()
                && !settings.isVoiceSupportQuickAskEnabled()
                && !settings.isVoiceSupportQuickAskSetEnabled()
                && ballManager.shouldShowGuide();
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        try{
            return super.registerReceiver(receiver, filter);
        }catch(Exception e){
            Log.w(TAG, "registerReceiver exception:" + e.getMessage());
        }
        return null;
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        try{
            super.unregisterReceiver(receiver);
        }catch(Exception e){
            Log.w(TAG, "registerReceiver exception:" + e.getMessage());
        }
    }

    private void dismissFloatView(){
        if(floatViewShowing) {
            Observable.just("")
                    .observeOn(WorkerScheduler.single)
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            AssistantLog.debug(TAG, "dismissFloatView:");
                            floatView.setEventListener(null);
                            floatView.hideFloatView();
                            floatViewShowing = false;
                        }
                    });
        }
    }

    /**
     * First of two chained posts: it queues ShowCardTask, so onReadyToShowCard runs on a later
     * pass of the view's message queue.
     */
    private static class DeferredShowTask extends WeakRunnable<FakeLauncherActivity>{
        DeferredShowTask(FakeLauncherActivity context) {
            super(context);
        }

        @Override
        public void execute(FakeLauncherActivity context) {
            // The weak reference may be gone, or the activity may be closing, by the time the post
            // runs.
            if(context == null || context.isDestroyed() || context.isFinishing()){
                return;
            }

            // Defer once more before the card is shown
            context.readyRunnable = new ShowCardTask(context);
            context.contentView.post(context.readyRunnable);
        }
    }

    private static class ShowCardTask extends WeakRunnable<FakeLauncherActivity>{
        ShowCardTask(FakeLauncherActivity context) {
            super(context);
        }

        @Override
        public void execute(FakeLauncherActivity context) {
            if(context == null || context.isDestroyed() || context.isFinishing()){
                return;
            }
            // Reached only after consent, through postShowCard.
            context.cardBridge.onReadyToShowCard();
        }
    }

    /**
     * Registered only for locked launches. Screen-off ends the activity. USER_PRESENT or the
     * assistant finish action clears the lock-screen flags, so the window stops showing over the
     * keyguard.
     */
    private class ScreenStateReceiver extends BroadcastReceiver {

        private final WeakReference<FakeLauncherActivity> activityRef;

        ScreenStateReceiver(FakeLauncherActivity activity){
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            FakeLauncherActivity activity = activityRef.get();
            if(activity == null || activity.isFinishing() || activity.isDestroyed()){
                return;
            }

            if(intent == null){
                return;
            }
            String action = intent.getAction();
            if(TextUtils.isEmpty(action)){
                return;
            }

            switch (action) {
                case Intent.ACTION_SCREEN_OFF:
                    finish();
                    break;

                case Intent.ACTION_USER_PRESENT:
                case "com.meizu.voiceassistant.assistant.finish":
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                    break;
            }
        }
    }
}
