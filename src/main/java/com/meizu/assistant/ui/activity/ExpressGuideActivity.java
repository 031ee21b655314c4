/*
 * Lets the user bind up to two phone numbers, which arrive as a string-list extra in the launching
 * intent, to the express service. onCreate inflates the layout, and initViews looks up the views
 * and wires the click and checkbox listeners. After that, fillPhoneNumbers shows and checks one
 * row per number. The bind button collects the checked, non-blank numbers and sends them with the
 * device id through RequestManager2 on the io scheduler, showing the inherited progress dialog
 * meanwhile. On success the callback records the binding in ExpressSetting. Both outcomes then hop
 * to the main scheduler through a weak reference and either open the manager screen and finish, or
 * show an error dialog.
 */
package com.meizu.assistant.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.api.settings.ExpressSetting;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;
import com.meizu.assistant.service.module.MzResponseBean;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.NetworkUtils;
import com.meizu.assistant.tools.PhoneUtils;
import com.meizu.assistant.tools.ScrollHelper;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.util.ExpressUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class ExpressGuideActivity extends ExpressBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "ExpressGuideActivity";

    private TextView phone1Text;
    private TextView phone2Text;
    private CheckBox checkBox1;
    private CheckBox checkBox2;
    private ViewGroup phone1Layout;
    private ViewGroup phone2Layout;
    private View phone1Divider;
    private TextView bindPhoneButton;

    /**
     * A platform AlertDialog owned by this class, not the base. This class's onDestroy dismisses
     * it before the base dismisses its own dialogs.
     */
    protected AlertDialog errorDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_guide);
        setActionBarTitle(R.string.settings_subscribe_express_title);
        initViews();
        // Must run after initViews, because it writes into the views that initViews looked up.
        fillPhoneNumbers();
    }

    private void initViews() {
        phone1Text = (TextView) findViewById(R.id.phone1);
        phone2Text = (TextView) findViewById(R.id.phone2);
        phone1Divider = findViewById(R.id.phone1_divider);
        checkBox1 = (CheckBox) findViewById(R.id.checkbox1);
        checkBox1.setOnCheckedChangeListener(this);
        checkBox2 = (CheckBox) findViewById(R.id.checkbox2);
        checkBox2.setOnCheckedChangeListener(this);
        phone1Layout = (LinearLayout) findViewById(R.id.phone1_layout);
        phone2Layout = (LinearLayout) findViewById(R.id.phone2_layout);
        ViewGroup bindOtherLayout = (LinearLayout) findViewById(R.id.bind_other);
        bindOtherLayout.setOnClickListener(this);
        bindPhoneButton = (TextView) findViewById(R.id.btn_bind_phone);
        bindPhoneButton.setOnClickListener(this);
        TextView agreementText = (TextView) findViewById(R.id.tv_guide_agreement);
        agreementText.setOnClickListener(this);
        ScrollHelper.attachScrollViewVisibility((ScrollView) findViewById(R.id.scrollView), findViewById(R.id.top_line), -getResources().getDimensionPixelOffset(R.dimen.list_activity_top_space));
    }

    private void fillPhoneNumbers() {
        Intent intent = getIntent();
        // A null extra leaves the rows as the layout defines them. So does a list of three or more
        // numbers, because the switch has no default branch.
        List<String> phoneNumbers = intent.getStringArrayListExtra("assistant_extra.phone_numbers");
        if (phoneNumbers != null) {
            switch (phoneNumbers.size()) {
                // Both rows are hidden and unchecked. Whenever this changes a box's state,
                // onCheckedChanged disables the bind button.
                case 0:
                    phone1Layout.setVisibility(View.GONE);
                    checkBox1.setChecked(false);
                    phone2Layout.setVisibility(View.GONE);
                    checkBox2.setChecked(false);
                    break;
                case 1:
                    phone1Text.setText(phoneNumbers.get(0));
                    checkBox1.setChecked(true);
                    phone1Layout.setVisibility(View.VISIBLE);
                    phone2Layout.setVisibility(View.GONE);
                    checkBox2.setChecked(false);
                    // With only one number, row 1's divider is hidden because no second row
                    // follows it.
                    phone1Divider.setVisibility(View.GONE);
                    break;
                // Both rows are shown and checked, and the divider keeps its layout visibility.
                case 2:
                    phone1Text.setText(phoneNumbers.get(0));
                    checkBox1.setChecked(true);
                    phone1Layout.setVisibility(View.VISIBLE);
                    phone2Text.setText(phoneNumbers.get(1));
                    checkBox2.setChecked(true);
                    phone2Layout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onPageStop in onStop under the same page name, so each visible period is
        // reported as one page session.
        UsageStatics.getInstance().onPageStart("page_subscribe_express");
    }

    @Override
    protected void onStop() {
        super.onStop();
        UsageStatics.getInstance().onPageStop("page_subscribe_express");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bind_phone:
                bindPhone();
                break;
            case R.id.bind_other:
                ExpressUtil.openExpressLogin(this);
                Log.d(TAG, "bind_other onclick...");
                break;
            case R.id.tv_guide_agreement:
                showAgreementDialog();
                break;
            default:break;
        }
    }

    private void bindPhone() {
        // Without a network no request is made; the user gets the settings prompt instead.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showWifiSettingDialog();
            return;
        }
        // The callbacks only capture the application context. They reach the activity through
        // activityRef alone, so a pending request does not keep the screen alive.
        final Context appContext = getApplicationContext();
        String clientId = PhoneUtils.getDeviceId(this);
        List<String> phoneNumbers = new ArrayList<>();
        // Only checked rows with non-blank text are sent. Rows hidden by fillPhoneNumbers are
        // unchecked, so they add nothing.
        if (checkBox1.isChecked()) {
            String phoneNumber = phone1Text.getText().toString().trim();
            if (!TextUtils.isEmpty(phoneNumber)) phoneNumbers.add(phoneNumber);
        }
        if (checkBox2.isChecked()) {
            String phoneNumber = phone2Text.getText().toString().trim();
            if (!TextUtils.isEmpty(phoneNumber)) phoneNumbers.add(phoneNumber);
        }
        // The collected numbers are joined with the "," separator argument into the single string
        // the request takes.
        final String bindNumber = ArrayUtil.joinCollection(phoneNumbers, null, null, ",");
        AssistantLog.debug(TAG, "bindNumber:" + bindNumber);
        // Shown before the request starts and dismissed in onBindSuccess or onBindError. If the
        // activity is already gone, the callback skips both, and onDestroy dismisses the dialog
        // instead.
        showProgressDialog(this, R.string.card_sub_btn_bind_progress);
        final WeakReference<ExpressGuideActivity> activityRef = new WeakReference<ExpressGuideActivity>(this);
        // The request is scheduled on WorkerScheduler.io and tagged with TAG. The callbacks
        // therefore hop to WorkerScheduler.mainThread before touching any view.
        RequestManager2.getInstance(appContext).bindExpress(WorkerScheduler.io, TAG, bindNumber, clientId, null, new ResponseCallback<MzResponseBean>() {
            @Override
            public void onSuccess(int mzLoginState, MzResponseBean response) {
                // These writes go through appContext and run before the activity check, so the
                // binding is stored even when the screen is already gone.
                ExpressSetting.setHasPhoneBound(appContext, true);
                // Stores the same list that was sent, together with the current wall-clock time in
                // milliseconds as a string.
                ExpressSetting.bindPhones(appContext, phoneNumbers, String.valueOf(System.currentTimeMillis()));
                UsageStatics.getInstance().onEventWithProperty("event_bind_success", "page_subscribe_express", "bind_type", "sim");

                // Continue on the UI scheduler
                Observable.just(0).observeOn(WorkerScheduler.mainThread).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // A cleared reference, or a destroyed or finishing activity, means nobody
                        // can show the result, so it is dropped.
                        ExpressGuideActivity activity = activityRef.get();
                        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                            return;
                        }
                        activity.onBindSuccess();
                    }
                });
            }

            @Override
            public void onError(int mzLoginState, Exception e) {
                Log.d(TAG, "bingPhone onError " + e);
                Observable.just(0).observeOn(WorkerScheduler.mainThread).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // Same guard as the success path: results for a vanished screen are
                        // dropped.
                        ExpressGuideActivity activity = activityRef.get();
                        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                            return;
                        }
                        activity.onBindError();
                    }
                });
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Shared by both boxes: the bind button is enabled exactly when at least one box is
        // checked.
        if (!checkBox1.isChecked() && !checkBox2.isChecked()) {
            bindPhoneButton.setEnabled(false);
        } else {
            bindPhoneButton.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // A second back press within 500 ms of the previous one is ignored, so rapid presses do
        // not re-show the exit dialog.
        if (isDoubleClick()) {
            return;
        }
        // Back never finishes the screen directly; only the exit dialog's positive button calls
        // finish().
        showExitDialog();
    }

    private void onBindSuccess() {
        dismissProgressDialog();
        showBindSuccessToast(this);
        // Runs before the destroyed/finishing check below, so the server is notified even when
        // navigation is skipped.
        ExpressSetting.notifyExpressBoundToServer(getApplication());
        if (this.isDestroyed() || this.isFinishing()) return;
        // The manager screen is opened and this screen finished, so the guide is not left behind
        // it.
        ExpressUtil.openExpressManager(this);
        finish();
    }

    private void onBindError() {
        dismissProgressDialog();
        // The progress dialog is closed first; no retry is started, and the user can press bind
        // again.
        showErrorDialog();
    }

    protected void showErrorDialog() {
        // Built once and reused on later errors until dismissErrorDialog clears the field.
        if (errorDialog == null) {
            errorDialog = new AlertDialog.Builder(ExpressGuideActivity.this, R.style.Theme_Flyme_AppCompat_Light_Alert_Color_Blue)
                    .setTitle(R.string.card_sub_bind_err_3)
                    .setPositiveButton(R.string.card_sub_bind_dialog_3, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    })
                    .setCancelable(true)
                    .create();
            errorDialog.setCanceledOnTouchOutside(true);
        }
        if (!this.isDestroyed() && !this.isFinishing()) errorDialog.show();
    }

    protected void dismissErrorDialog() {
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, which then dismisses the base class's dialogs.
        dismissErrorDialog();
        super.onDestroy();
    }
}
