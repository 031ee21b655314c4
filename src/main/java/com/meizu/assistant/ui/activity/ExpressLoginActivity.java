/*
 * Runs the screen where a user links a phone number for express tracking: they request an SMS
 * verification code, then submit the phone, the code and the device ID. The text watchers gate the
 * controls. An 11-character phone enables the send-code link, and an 11-character phone with a
 * 4-character code enables the bind button. Sending a code starts a 60-second VerifyCodeTimer,
 * locks the phone field and calls queryCheckCode; an error reply with status 400 shows its message
 * and ends the countdown early. Binding calls bindExpress, saves the result in ExpressSetting,
 * then moves to the main thread to open the express manager or show a generic error. Every async
 * callback holds the activity only through a WeakReference and returns early once it is destroyed
 * or finishing.
 */
package com.meizu.assistant.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.meizu.assistant.R;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.api.settings.ExpressSetting;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;
import com.meizu.assistant.service.module.MzResponseBean;
import com.meizu.assistant.tools.NetworkUtils;
import com.meizu.assistant.tools.PhoneUtils;
import com.meizu.assistant.tools.ScreenUtils;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.util.ExpressUtil;
import com.meizu.assistant.ui.util.SoftInputUtil;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.functions.Action1;

public class ExpressLoginActivity extends ExpressBaseActivity implements View.OnClickListener {
    private static final String TAG = "ExpressLoginActivity";
    private EditText phoneNumberEdit;
    private EditText identifyingCodeEdit;
    private Button bindButton;
    /**
     * Created on the first code request and reused after that; onDestroy cancels it and sets it to
     * null.
     */
    private VerifyCodeTimer verifyTimer;
    private TextView sendCodeView;
    /**
     * Built once by showImeiNullDialog and kept for reuse until dismissImeiNullDialog clears it.
     */
    private AlertDialog imeiNullDialog;
    private LinearLayout guideBtnLayout;
    private TextView bindPhoneView;
    private TextView agreementView;
    private TextView errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_login);
        setActionBarTitle(R.string.card_sub_bind_title);
        // initViews must run first, because the watchers and the methods they call use the views
        // it looks up.
        initViews();
        initTextWatchers();
    }

    private void initViews() {
        bindButton = (Button) findViewById(R.id.btn_bind_phone);
        bindButton.setOnClickListener(this);
        phoneNumberEdit = (EditText) findViewById(R.id.et_phone_number);
        identifyingCodeEdit = (EditText) findViewById(R.id.et_identifying_code);
        sendCodeView = (TextView) findViewById(R.id.tv_send_verify_code);
        sendCodeView.setOnClickListener(this);
        errorView = (TextView) findViewById(R.id.tv_verify_code_error);
        errorView.setVisibility(View.INVISIBLE);
        guideBtnLayout = (LinearLayout) findViewById(R.id.guide_btn_layout);
        bindPhoneView = (TextView) findViewById(R.id.tv_bind_phone);
        agreementView = (TextView) findViewById(R.id.tv_login_agreement);
        agreementView.setOnClickListener(this);
        // Both controls start disabled and the text watchers enable them later, so nothing can be
        // sent before the fields reach the required lengths.
        adjustGuideLayout();
        setVerifyEnabled(false);
        bindButton.setEnabled(false);
        phoneNumberEdit.requestFocus();
    }

    // Stack the guide texts vertically when they do not fit on one line.
    private void adjustGuideLayout() {
        String bindPhoneText = bindPhoneView.getText().toString();
        String agreementText = agreementView.getText().toString();
        Paint paint = new Paint();
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.express_login_text_size));
        // The two texts are measured together as one line at the login text size. For example, on
        // a 1080 px screen a measured width of 1065 is at least 1080 - 20 = 1060, so the layout
        // stacks vertically.
        float textWidth = paint.measureText(bindPhoneText + agreementText);
        int screenWidth = ScreenUtils.getScreenWidth(this);
        if (textWidth >= screenWidth - 20) {
            guideBtnLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            guideBtnLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    @Override
    public void onBackPressed() {
        // A back press that isDoubleClick reports as repeated is ignored, so the exit dialog does
        // not open twice.
        if (isDoubleClick()) {
            return;
        }
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context
                .INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The keyboard is dismissed before showExitDialog opens the exit dialog.
            imm.hideSoftInputFromWindow(bindButton.getWindowToken(), 0);
        }
        showExitDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        UsageStatics.getInstance().onPageStart("page_bind_express");
    }

    @Override
    protected void onStop() {
        super.onStop();
        UsageStatics.getInstance().onPageStop("page_bind_express");
    }

    private void initTextWatchers() {
        phoneNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the length is checked here. Exactly 11 characters enables the send-code
                // link, and 10 or 12 disables it.
                if (s != null && s.length() == 11) {
                    setVerifyEnabled(true);
                } else {
                    setVerifyEnabled(false);
                }
                // The bind button is re-evaluated on every edit of either field, because it
                // depends on both lengths.
                updateBindButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        identifyingCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateBindButtonState();
                // Any edit to the code hides the error line and resets its text to the generic
                // bind error.
                setErrorVisible(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void requestVerifyCode() {
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            showWifiSettingDialog();
            return;
        }
        if (verifyTimer == null) {
            // The countdown lasts 60000 ms with 1000 ms ticks, so the label counts down from about
            // 60 seconds.
            verifyTimer = new VerifyCodeTimer(this, 60000L);
        }
        // Calling start on the reused timer restarts the countdown from the full 60 seconds.
        verifyTimer.start();
        identifyingCodeEdit.requestFocus();
        // The phone field and the send link stay locked until onFinish calls resetVerifyCode or a
        // 400 error calls showError.
        phoneNumberEdit.setEnabled(false);
        setVerifyEnabled(false);
        String phone = phoneNumberEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        phone = phone.trim();
        // The request holds the activity weakly, so a pending request does not keep a closed
        // screen alive.
        final WeakReference<ExpressLoginActivity> activityRef = new WeakReference<>(this);
        RequestManager2.getInstance(getApplicationContext()).queryCheckCode(TAG, phone,
                new ResponseCallback<MzResponseBean>() {
            @Override
            public void onSuccess(int requestCode, MzResponseBean result) {
                // On success only a log line is written; the countdown keeps running.
                Log.d(TAG, "getVerifyCode onSuccess ");
            }

            @Override
            public void onError(int requestCode, Exception exception) {
                ExpressLoginActivity activity = activityRef.get();
                if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
                activity.showVerifyError(exception);
            }
        });
    }


    // The error message has the form "<status>###<message>"; only status 400 is shown.
    private void showVerifyError(Exception exception) {
        if (exception == null || !(exception instanceof VolleyError)) {
            return;
        }
        VolleyError volleyError = (VolleyError) exception;
        String msg = volleyError.getMessage();
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        final String strSplit = "###";
        // For example, "400###Invalid number" splits into {"400", "Invalid number"}, and that
        // message is shown. "500###x" is ignored because of its status, and a message with no
        // separator gives one element and is ignored.
        String[] array = msg.split(strSplit);
        if (array != null && array.length == 2) {
            String status = array[0];
            String message = array[1];
            if (400 == Integer.valueOf(status)) {
                showError(message);
            }
        }
    }

    private void bindPhone() {
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            showWifiSettingDialog();
            return;
        }
        String phone = phoneNumberEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        String identifyCode = identifyingCodeEdit.getText().toString();
        if (TextUtils.isEmpty(identifyCode)) {
            return;
        }
        // A device ID is required by bindExpress. When it is empty, a dialog is shown and no
        // request is sent.
        final String imei = PhoneUtils.getDeviceId(this);
        if (TextUtils.isEmpty(imei)) {
            showImeiNullDialog();
            return;
        }
        phone = phone.trim();
        identifyCode = identifyCode.trim();

        // Captured as a final copy so the anonymous success callback can store the trimmed number.
        final String finalPhone = phone;
        // The settings writes in the callbacks use the application context, so they do not depend
        // on the activity still being alive.
        final Context context = getApplicationContext();
        final WeakReference<ExpressLoginActivity> activityRef = new WeakReference<>(this);
        // The progress dialog is dismissed only by onBindSuccess or onBindFailure, and they run
        // only if the activity is still alive.
        showProgressDialog(this, R.string.card_sub_btn_bind_progress);
        RequestManager2.getInstance(context).bindExpress(WorkerScheduler.io, TAG, phone, imei, identifyCode,
                new ResponseCallback<MzResponseBean>() {
            @Override
            public void onSuccess(int requestCode, MzResponseBean result) {
                Log.d(TAG, "bind success");
                // Marks a phone as bound, clears the auto-bound numbers and records this phone
                // with the current epoch milliseconds as a string. Only then is the server
                // notified.
                ExpressSetting.setHasPhoneBound(context, true);
                ExpressSetting.clearAutoBoundPhoneNumbers(context);
                ExpressSetting.bindPhone(context, finalPhone, String.valueOf(System.currentTimeMillis()));
                ExpressSetting.notifyExpressBoundToServer(context);
                UsageStatics.getInstance().onEventWithProperty("event_bind_success",
                        "page_bind_express", "bind_type", "other");
                // The Observable with the unused value 0 only moves the UI work onto the main
                // thread.
                Observable.just(0).observeOn(WorkerScheduler.mainThread).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer o) {
                        ExpressLoginActivity activity = activityRef.get();
                        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                            return;
                        }
                        activity.onBindSuccess();
                    }
                });
            }

            @Override
            public void onError(int requestCode, Exception exception) {
                Log.d(TAG, "bingPhone onError " + exception);
                Observable.just(0).observeOn(WorkerScheduler.mainThread).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer o) {
                        ExpressLoginActivity activity = activityRef.get();
                        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                            return;
                        }
                        activity.onBindFailure();
                    }
                });
            }
        });
    }

    private void showError(String message) {
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(message);
        }
        // If a countdown was ever created, it is stopped at once, and the send link and phone
        // field are restored without waiting for onFinish.
        if (verifyTimer != null) {
            verifyTimer.cancel();
            sendCodeView.setEnabled(true);
            phoneNumberEdit.setEnabled(true);
            sendCodeView.setText(getText(R.string.login_get_identifying_code));
        }
    }

    private void setErrorVisible(boolean isVisible) {
        if (errorView != null) {
            errorView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
            // The text is reset even when the line is hidden, so a server message set by showError
            // is replaced by the generic error the next time it appears.
            errorView.setText(R.string.card_sub_bind_err_1);
        }
    }

    private void updateBindButtonState() {
        if (phoneNumberEdit.getText() == null || identifyingCodeEdit.getText() == null) {
            bindButton.setEnabled(false);
            return;
        }
        String phoneText = phoneNumberEdit.getText().toString();
        String codeText = identifyingCodeEdit.getText().toString();
        if (TextUtils.isEmpty(phoneText) || TextUtils.isEmpty(codeText)) {
            bindButton.setEnabled(false);
            return;
        }
        // For example, an 11-character phone with a 4-character code enables the button, while the
        // same phone with a 5-character code disables it.
        if (phoneNumberEdit.getText().length() == 11 && identifyingCodeEdit.getText().length() == 4) {
            bindButton.setEnabled(true);
        } else {
            bindButton.setEnabled(false);
        }
    }

    private void updateCountdown(long millisUntilFinished) {
        // The seconds come from integer division, so 59400 ms left shows as 59.
        String countdown = String.format(getString(R.string.re_send_verify_code_message),
                (millisUntilFinished / 1000) + "");
        sendCodeView.setText(countdown);
    }

    private void resetVerifyCode() {
        setVerifyEnabled(true);
        sendCodeView.setText(getText(R.string.login_get_identifying_code));
        phoneNumberEdit.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_login_agreement:
                // The keyboard is hidden before the agreement dialog opens.
                SoftInputUtil.hideSoftInput(this, phoneNumberEdit);
                showAgreementDialog();
                break;
            case R.id.btn_bind_phone:
                bindPhone();
                break;
            case R.id.tv_send_verify_code:
                // Any earlier error is hidden before a new code is requested.
                setErrorVisible(false);
                requestVerifyCode();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled so that no tick or finish callback runs after the activity is
        // destroyed.
        if (verifyTimer != null) {
            verifyTimer.cancel();
            verifyTimer = null;
        }
        dismissImeiNullDialog();
        SoftInputUtil.initRemote(this);
        super.onDestroy();
    }

    private void setVerifyEnabled(boolean enabled) {
        if (sendCodeView != null) {
            if (enabled) {
                sendCodeView.setTextColor(0xFF198DED); // #198DED
                sendCodeView.setEnabled(true);
            } else {
                sendCodeView.setTextColor(0x19000000); // #19000000
                sendCodeView.setEnabled(false);
            }
        }
    }

    /**
     * The progress dialog is dismissed and the toast shown before the manager opens and this
     * screen finishes.
     */
    private void onBindSuccess() {
        dismissProgressDialog();
        showBindSuccessToast(this);
        ExpressUtil.openExpressManager(this);
        finish();
    }

    private void onBindFailure() {
        dismissProgressDialog();
        // Shows the generic bind error that setErrorVisible puts in the error line.
        setErrorVisible(true);
    }

    private void showImeiNullDialog() {
        if (imeiNullDialog == null) {
            // The single button only dismisses the dialog, and the user stays on this screen.
            imeiNullDialog = new AlertDialog.Builder(this, R.style.Theme_Flyme_AppCompat_Light_Alert_Color_Blue)
                    .setMessage(R.string.card_sub_bind_device_imei_null)
                    .setPositiveButton(R.string.card_sub_bind_dialog_3, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }).create();
            // Touches outside the dialog do not close it; only the button does.
            imeiNullDialog.setCanceledOnTouchOutside(false);
        }
        // The dialog is not shown once the activity is destroyed or finishing.
        if (!isDestroyed() && !isFinishing()) {
            imeiNullDialog.show();
        }
    }

    private void dismissImeiNullDialog() {
        // Set to null so that the next showImeiNullDialog call builds a new dialog.
        if (imeiNullDialog != null) {
            imeiNullDialog.dismiss();
            imeiNullDialog = null;
        }
    }

    /**
     * Counts down in 1-second ticks, updates the send-code label on each tick and restores the
     * controls at the end. It reaches the activity through a WeakReference.
     */
    private class VerifyCodeTimer extends CountDownTimer {

        private WeakReference<ExpressLoginActivity> activityRef;

        private VerifyCodeTimer(ExpressLoginActivity activity, long millisInFuture) {
            super(millisInFuture, 1000);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // If the activity has been collected, the timer cancels itself instead of updating the
            // UI.
            if (activityRef.get() == null) {
                cancelTimer();
                return;
            }
            activityRef.get().updateCountdown(millisUntilFinished);
        }

        @Override
        public void onFinish() {
            if (activityRef.get() == null) {
                cancelTimer();
                return;
            }
            activityRef.get().resetVerifyCode();
        }

        public void cancelTimer() {
            if (this != null) {
                this.cancel();
            }
        }
    }
}
