/*
 * Opens from a content URI whose path holds a row id and an action type, reads that row from the
 * table named in an intent extra, and passes its stored action data to XiaoYuanSdkUtil before
 * closing itself. With no network it shows an empty page that links to system settings, and it
 * reloads when the booking manager's switch callback reports true. Loading runs the query and the
 * SDK call on an IO thread, then finishes on the main thread whether the load succeeds, finds
 * nothing or fails. Pending loads are unsubscribed and the switch listener is removed in
 * onDestroy.
 */
package com.meizu.assistant.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.WorkerThread;
import android.util.Log;
import android.view.View;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.manager.SwitchManager;
import com.meizu.assistant.service.db.AssistantProviderImpl;
import com.meizu.assistant.service.util.XiaoYuanSdkUtil;
import com.meizu.assistant.tools.MzFeatures;
import com.meizu.assistant.tools.NetworkUtils;
import com.meizu.assistant.tools.RxJavaUtil;

import flyme.support.v7.app.ActionBar;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class XiaoYuanActionActivity extends BaseActivity implements SwitchManager.BoolCallback {

    private long rowId;
    private String actionType;
    private Subscription loadSubscription;
    private Uri tableUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent that can't be parsed closes the activity before any theme or layout is set.
        if (!parseIntent()) {
            finish();
            return;
        }

        // The transparent theme is used only when the network is up, because the activity finishes
        // as soon as the action has been sent.
        if (!showEmptyView()) {
            setTheme(R.style.Activity_Transparent);
            loadAction();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // On Android 10 and later the closing animation is turned off, so the screen closes
        // without a visible transition.
        if(MzFeatures.isAndroid10OrLater()){
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Returns true when the offline page was shown, which tells onCreate not to start a load.
     */
    private boolean showEmptyView() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            setTheme(R.style.settingTheme);
            setContentView(R.layout.activity_empty_view);
            ActionBar mAb = getSupportActionBar();
            if (mAb != null) {
                mAb.setDisplayHomeAsUpEnabled(true);
                mAb.setTitle("");
            }

            findViewById(R.id.emptyView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityJump.startSystemSettings(XiaoYuanActionActivity.this);
                }
            });

            // Registers for switch changes only while offline, so onBoolChanged can start the load
            // once the switch reports true.
            ServiceLocator.getBookingManager().addSwitchListener(this);

            return true;
        }
        return false;
    }

    @WorkerThread
    private void sendAction(ActionData data) {
        XiaoYuanSdkUtil.doBubbleAction(this, data.phoneNum, data.content,
                actionType, data.actionJson, data.allJson, data.groupValue, data.trainNumber);
    }

    private boolean parseIntent() {
        Intent intent = getIntent();
        if (intent == null || intent.getData() == null) {
            return false;
        }

        // The first path segment is the row id and the second is the action type; for a path like
        // /42/call, rowId becomes 42 and actionType becomes "call".
        List<String> pathSegments = intent.getData().getPathSegments();
        if (pathSegments == null || pathSegments.size() <= 0) return false;

        boolean result = false;
        // A non-numeric id, a single segment or a missing table extra throws here and is only
        // logged; the checks below then decide the result from whatever fields were set before the
        // throw.
        try {
            this.rowId = Long.parseLong(pathSegments.get(0));
            this.actionType = pathSegments.get(1);
            this.tableUri = Uri.parse(intent.getStringExtra("com.meizu.assistant.action.EXTRA_TABLE_URI"));
        } catch (Exception e) {
            Log.w("XiaoYuanActionActivity", "", e);
        }
        // A row id of zero or less, or a missing action type, rejects the intent.
        if (this.rowId > 0 && this.actionType != null) {
            result = true;
        }

        return result;
    }

    private void loadAction() {
        unsubscribeLoad();

        final Context context = getApplication();
        // The row id is mapped on an IO thread and the result is observed on the main thread; the
        // activity finishes on both success and error.
        RxJavaUtil.subscribeMappedOnIoObserveOnMain(this.rowId,
                new Func1<Long, ActionData>() {
                    @Override
                    public ActionData call(Long aLong) {
                        ActionData actionData = queryAction(aLong, context);
                        // The action is sent only when the row exists and has action JSON;
                        // otherwise the activity just finishes.
                        if (actionData != null && actionData.actionJson != null) {
                            sendAction(actionData);
                        }
                        return actionData;
                    }
                }, new Action1<ActionData>() {
                    @Override
                    public void call(ActionData actionData) {
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.w("XiaoYuanActionActivity", "", throwable);
                        finish();
                    }
                });
    }

    @Nullable
    private ActionData queryAction(long rowId, Context context) {
        String tableName = AssistantProviderImpl.getTableName(tableUri);

        // For the mms_train table, the fifth projected column is view_train_number, and only then
        // is it read into trainNumber; other tables repeat phone_num there and leave trainNumber
        // null.
        boolean isTrain = "mms_train".equals(tableName);
        String phoneColumn = isTrain ? "view_train_number" : "phone_num";
        String trainColumn = isTrain ? "groupValue" : null;

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(tableUri,
                    new String[]{"action_json", "all_json", "phone_num", "content", phoneColumn},
                    "_id=?", new String[]{String.valueOf(rowId)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                ActionData data = new ActionData();
                data.actionJson = cursor.getString(0);
                data.allJson = cursor.getString(1);
                data.phoneNum = cursor.getString(2);
                data.content = cursor.getString(3);
                data.tableName = tableName;
                data.actionType = actionType;
                data.groupValue = trainColumn;
                data.trainNumber = trainColumn != null ? cursor.getString(4) : null;
                return data;
            }
        } catch (Exception ex) {
            Log.e("XiaoYuanActionActivity", "loadDataAsync exception:" + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unsubscribeLoad();
        // Removal runs even when the activity never went offline and so never registered.
        ServiceLocator.getBookingManager().removeSwitchListener(XiaoYuanActionActivity.this);
    }

    @Override
    protected void initActionBar() {
    }

    private void unsubscribeLoad() {
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
    }

    @Override
    public void onBoolChanged(boolean value) {
        if (value) {
            loadAction();
        }
    }

    /**
     * Holder for one queried row, built on the IO thread and handed to the SDK call.
     */
    private static final class ActionData {
        public String actionJson;
        public String allJson;
        public String phoneNum;
        public String content;
        public String tableName;
        public String actionType;
        public String groupValue;
        public String trainNumber;
    }

}
