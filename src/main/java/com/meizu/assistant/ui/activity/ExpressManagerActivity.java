/*
 * Lists the phones bound for express tracking and lets the user unbind them or open the bind
 * screen. A CursorLoader reads the phone table, and each load result is handed to the adapter and
 * to updateBindViews, which switches between the list and the empty state. An unbind goes through
 * a no-network check, a confirmation dialog, a progress dialog, a server request tagged with TAG,
 * and then a local removal on the io scheduler whose result is handled on the main thread. The
 * dialogs and the removal subscription are kept in fields only while they are live, so onDestroy
 * can dismiss or cancel them.
 */
package com.meizu.assistant.ui.activity;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meizu.assistant.R;
import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.api.settings.ExpressSetting;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;
import com.meizu.assistant.service.module.MzResponseBean;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.NetworkUtils;
import com.meizu.assistant.tools.PhoneUtils;
import com.meizu.assistant.tools.ScrollHelper;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.adapter.ExpressPhoneAdapter;
import com.meizu.common.widget.EmptyView;
import com.meizu.common.widget.MzToast;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Lists bound phones, newest first. Tapping one asks for confirmation, unbinds it on the server,
 * then removes the local record.
 */
public class ExpressManagerActivity extends BaseActivity implements
        ExpressPhoneAdapter.PhoneClickListener {

    /**
     * Also tags every request this screen sends, so cancelAll(TAG) in onDestroy and in the
     * progress dialog's cancel listener can drop a pending unbind.
     */
    private static final String TAG = "ExpressManagerActivity";

    /**
     * Holds the loader's current cursor; bindCursor swaps in each new result.
     */
    private ExpressPhoneAdapter phoneAdapter;
    private MzRecyclerView phoneList;
    private EmptyView emptyView;
    private FrameLayout titleLayout;
    private TextView companyView;
    private Button bindButton;
    /**
     * Set only when a network dialog is actually shown, and cleared by dismissNetworkDialog.
     */
    protected flyme.support.v7.app.AlertDialog networkDialog;
    /**
     * Holds only the most recently shown confirmation; each tap builds a new dialog and replaces
     * the reference.
     */
    private flyme.support.v7.app.AlertDialog unbindDialog;
    /**
     * Non-null while a local removal started by subscribeUnbind may still be running.
     */
    private Subscription unbindSubscription;
    /**
     * Non-null only between a successful show and a dismiss.
     */
    private com.meizu.common.app.ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_manager);
        setActionBarTitle(R.string.card_sub_btn_bind_txt);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        UsageStatics.getInstance().onPageStart("page_express_phone_list");
    }

    @Override
    protected void onStop() {
        super.onStop();
        UsageStatics.getInstance().onPageStop("page_express_phone_list");
    }

    private void initViews() {
        bindButton = (Button) findViewById(R.id.btn_bind_phone);
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBindPage();
            }
        });
        // The activity is passed twice; because it implements PhoneClickListener, a tap on a row
        // can reach onPhoneClick.
        phoneAdapter = new ExpressPhoneAdapter(this, this);
        phoneList = (MzRecyclerView) findViewById(android.R.id.list);
        assert phoneList != null;
        phoneList.setAdapter(phoneAdapter);
        phoneList.setLayoutManager(new LinearLayoutManager(this));
        ScrollHelper.attachRecyclerPositionVisibility(findViewById(R.id.overScrollLayout), phoneList,
                findViewById(R.id.top_line), 0, -getResources().getDimensionPixelOffset(
                        R.dimen.list_activity_top_space));
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        titleLayout = (FrameLayout) findViewById(R.id.title_phone_layout);
        companyView = (TextView) findViewById(R.id.tv_supported_company);
        // Starts in the no-phone layout, which keeps the empty view on screen until the first load
        // finishes and bindCursor calls updateBindViews.
        companyView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.GONE);
        // The CursorLoader watches the phone URI, so the list and empty state refresh when a phone
        // is bound or unbound.
        getLoaderManager().initLoader(2, null, loaderCallbacks);
    }

    private void openBindPage() {
        AssistantLog.debug(TAG, "onBindBtnClick");
        // A failed start, for example when no activity matches the intent, is only printed, so the
        // tap then does nothing visible.
        try {
            startActivity(ActivityJump.createExpressBindIntent(this, false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The callbacks use the raw type, so onLoadFinished receives an Object and casts it to Cursor.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks() {
        @Override
        public Loader onCreateLoader(int i, Bundle bundle) {
            // Loader id 2 has no arguments; the projection comes from the adapter, and sorting by
            // bind_time DESC puts the newest binding first.
            return new CursorLoader(ExpressManagerActivity.this, DbUris.ExpressPhoneUris.uri,
                    ExpressPhoneAdapter.columns, null, null, "bind_time DESC");
        }

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            bindCursor(loader, (Cursor) o);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        // If changeCursor throws, the error is only logged, and the visibility is still derived
        // from the same cursor, so the layout can differ from what the adapter shows.
        public void bindCursor(Loader loader, Cursor cursor) {
            try {
                phoneAdapter.changeCursor(cursor);
            } catch (Exception e) {
                Log.w(TAG, "onLoadFinished exception:" + e.getMessage());
            }
            // A null or empty cursor shows the empty view and the "bind" label. Otherwise the list
            // and the "add" label are shown.
            boolean hasBinded = cursor != null && cursor.getCount() > 0;
            AssistantLog.debug(TAG, "phone data hasBinded:" + hasBinded);
            updateBindViews(hasBinded);
        }
    };

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        dismissUnbindDialog();
        dismissNetworkDialog();
        // Drops pending requests tagged with TAG so no reply reaches this destroyed screen.
        RequestManager2.getInstance(getApplicationContext()).cancelAll(TAG);
        // Unsubscribing stops the result callback, so no toast or event follows after destroy; a
        // map step that has already started may still finish its work.
        if (unbindSubscription != null && !unbindSubscription.isUnsubscribed()) {
            unbindSubscription.unsubscribe();
            unbindSubscription = null;
        }
        super.onDestroy();
    }

    /**
     * Example: hasBinded true gives the "add" label, shows the title and the list, and hides the
     * empty view and the company text; false gives the reverse.
     */
    private void updateBindViews(boolean hasBinded) {
        bindButton.setText(hasBinded ? R.string.card_sub_btn_add_txt : R.string.card_sub_btn_bind_txt);
        titleLayout.setVisibility(hasBinded ? View.VISIBLE: View.GONE);
        emptyView.setVisibility(hasBinded ? View.GONE : View.VISIBLE);
        phoneList.setVisibility(hasBinded ? View.VISIBLE : View.GONE);
        companyView.setVisibility(!hasBinded ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPhoneClick(final String phone) {
        // The network is checked before the confirmation appears, not after the user confirms.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showWifiSettingsDialog();
            return;
        }
        showUnbindConfirm(phone);
    }

    /**
     * Because the dialog is not cancelable, back and outside taps do not close it, and the user
     * must choose confirm or cancel.
     */
    private void showUnbindConfirm(final String phone) {
        flyme.support.v7.app.AlertDialog dialog = new flyme.support.v7.app.AlertDialog.Builder(this)
                .setMessage(R.string.card_sub_unbind_dialog_title)
                .setPositiveButton(R.string.card_sub_bind_dialog_4, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // The confirmation is dismissed first, so the progress dialog from
                        // unbindPhone is the only one left on screen.
                        unbindPhone(phone);
                    }
                }).setNegativeButton(R.string.mc_pm_dlg_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }).setCancelable(false).create();
        // Only a dialog that was actually shown is kept, for onDestroy to dismiss.
        if (!isDestroyed() && !isFinishing()) {
            dialog.show();
            unbindDialog = dialog;
        }

    }

    private void unbindPhone(String phone) {
        // Shown before the request goes out; both success and failure dismiss it before doing
        // anything else.
        showProgressDialog(R.string.card_sub_btn_unbind_progress);
        // Held weakly so the pending request does not keep a closed screen alive.
        final WeakReference<ExpressManagerActivity> activityRef = new WeakReference<>(this);
        final String finalPhone = phone;
        // The request carries the phone and the device id and is tagged with TAG, so it can be
        // cancelled by tag.
        RequestManager2.getInstance(getApplicationContext()).unbindExpress(TAG, phone,
                PhoneUtils.getDeviceId(getApplicationContext()), new ResponseCallback<MzResponseBean>() {
                    @Override
                    public void onSuccess(int requestCode, MzResponseBean result) {
                        // The reply can arrive after the screen has closed; it is then dropped and
                        // nothing local changes.
                        ExpressManagerActivity activity = activityRef.get();
                        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                            return;
                        }
                        activity.onUnbindSuccess(finalPhone);
                    }

                    @Override
                    public void onError(int requestCode, Exception exception) {
                        ExpressManagerActivity activity = activityRef.get();
                        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                            return;
                        }
                        activity.onUnbindFailure();
                    }
                });
    }

    /**
     * Builds a new dialog on every call, so only the latest shown dialog is tracked in the field.
     */
    protected void showProgressDialog(int resId) {
        com.meizu.common.app.ProgressDialog dialog = new com.meizu.common.app.ProgressDialog(this);
        // Backing out of the progress dialog cancels the unbind request, so no result is shown.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                RequestManager2.getInstance(getApplicationContext()).cancelAll(TAG);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setMessage(resId);
        // The field is set only when the dialog is shown, which keeps dismissProgressDialog from
        // touching an unshown dialog.
        if (!isDestroyed() && !isFinishing()) {
            this.progressDialog = dialog;
            progressDialog.show();
        }
    }

    /**
     * Does nothing unless the tracked dialog is on screen; after a dismiss the field is null, so a
     * second call is harmless.
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Opened from onPhoneClick when there is no network, before any confirmation appears.
     */
    protected void showWifiSettingsDialog() {
        flyme.support.v7.app.AlertDialog dialog = new flyme.support.v7.app.AlertDialog.Builder(this)
                .setMessage(R.string.mz_wif_setting_dialog_message)
                .setPositiveButton(R.string.mz_wif_setting_dialog_set, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        // Settings are opened in their own task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }).setNegativeButton(R.string.mc_pm_dlg_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }).create();
        // Showing a dialog on a finishing or destroyed activity fails with a window token error,
        // so the field stays unset in that case.
        if (!isDestroyed() && !isFinishing()) {
            this.networkDialog = dialog;
            networkDialog.show();
        }
    }

    private void dismissNetworkDialog() {
        if (networkDialog != null && networkDialog.isShowing()) {
            networkDialog.dismiss();
            networkDialog = null;
        }
    }

    private void dismissUnbindDialog() {
        if (unbindDialog != null && unbindDialog.isShowing()) {
            unbindDialog.dismiss();
            unbindDialog = null;
        }
    }

    /**
     * The same method reports both outcomes; a toast is skipped once the activity is finishing or
     * destroyed.
     */
    protected void showUnbindResult(boolean isSuccess) {
        String content = getString(isSuccess ? R.string.card_sub_btn_unbind_success : R.string.card_sub_btn_unbind_fail);
        if (!isDestroyed() && !isFinishing()) {
            MzToast.makeText(this, content, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dismisses the progress dialog first, then starts the local removal, whose success toast
     * appears later on the main thread.
     */
    private void onUnbindSuccess(String phone) {
        dismissProgressDialog();
        // The local record is removed only after the server confirms the unbind.
        subscribeUnbind(phone);
    }

    /**
     * A server failure leaves the local record in place and shows the failure toast.
     */
    private void onUnbindFailure() {
        dismissProgressDialog();
        showUnbindResult(false);
    }

    /**
     * The phone is passed through the stream rather than captured, so map receives it as phoneNum
     * on the io thread.
     */
    private void subscribeUnbind(String phone) {
        // Kept in a field so onDestroy can end the local removal early.
        unbindSubscription = Observable.just(phone).asObservable().map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String phoneNum) {
                // Runs on the io scheduler; the result is handled on the main thread.
                return ExpressSetting.unbindPhone(getApplicationContext(), phoneNum);
            }
        }).subscribeOn(WorkerScheduler.io).observeOn(WorkerScheduler.mainThread).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean result) {
                // A false result shows no toast and no event is logged.
                if (result) {
                    showUnbindResult(true);
                    UsageStatics.getInstance().onEvent("event_unbind_success", null);
                }
            }
        });
    }
}
