package com.meizu.assistant.ui.activity;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.meizu.assistant.R;
import com.meizu.assistant.service.module.TodoDao;
import com.meizu.assistant.tools.SharedPreferencesUtil;
import com.meizu.assistant.ui.util.DialogUtil;
import com.meizu.assistant.ui.view.EditTodoTextView;

import flyme.support.v7.app.AlertDialog;

public class NewTextTodoDialogService extends Service {
    /**
     * Set to null only by dismissDialog after a dismiss, so showDialog can build a fresh dialog on
     * the next start.
     */
    private AlertDialog dialog;

    /**
     * Assigned in showDialog; read by createTodoFromInput and the back-key handler.
     */
    private EditTodoTextView editText;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The intent may be null when the system restarts the service, so nothing is shown in that
        // case.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            byte b = -1;
            // The hash case only narrows the match; equals confirms the action, and any other
            // action leaves b at -1 so nothing happens.
            switch (action.hashCode()) {
                case -2063071332:
                    if (action.equals("acton_todo_edit_simple")) {
                        b = 0;
                        break;
                    }
                default:
                    b = -1;
                    break;
            }
            switch (b) {
                case 0:
                    showDialog();
                    break;
                default:
                    break;
            }
        }
        // Runs on every start, whatever the action was.
        SharedPreferencesUtil.flushQueuedWork();
        return super.onStartCommand(intent, flags, startId);
    }

    private void createTodoFromInput() {
        if (editText.length() > 0) {
            TodoDao.saveTodoInBackground(getApplicationContext(), editText.getText().toString(), null, true);
        }
    }

    private void showDialog() {
        // Prevents a second overlay from stacking when the service is started again while one is
        // visible.
        if (dialog != null && dialog.isShowing()) {
            Log.i("NewTextTodoDialogService", "showCustomDialog isShowing return");
            return;
        }

        Log.i("NewTextTodoDialogService", "showCustomDialog begin");
        // A Service has no activity window, so the dialog is built on the application context and
        // its window type is changed through DialogUtil before it is shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext(), R.style.TransparentAlertTheme);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_todo_edit_simple, null);

        editText = (EditTodoTextView) view.findViewById(R.id.text);
        String draft = loadDraft();
        editText.setText(draft);
        // Puts the cursor at the end of a restored draft.
        if (draft != null && draft.length() > 0) {
            editText.setSelection(draft.length());
        }
        editText.setOnKeyPreImeListener(new EditTodoTextView.OnKeyPreImeListener() {
            @Override
            public boolean onPreImeKey(View v, int keyCode, KeyEvent event) {
                // Back is caught before the IME handles it. Appending "" makes the saved value a
                // String, so the typed text survives as a draft; other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    saveDraft(editText.getText() + "");
                    dismissDialog();
                    stopSelf();
                    return true;
                }
                return false;
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // putString with null removes the key, so the next dialog starts empty.
                saveDraft(null);
                dismissDialog();
                stopSelf();
            }
        });
        view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDraft(null);
                createTodoFromInput();
                dismissDialog();
                stopSelf();
            }
        });
        builder.setView(view)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.i("NewTextTodoDialogService", "showCustomDialog dismiss");
                        // Every dismissal ends the service, including the dismissal done in
                        // onDestroy.
                        stopSelf();
                    }
                })
                .setCancelable(false);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // The window flags and gravity are applied after create and before show.
        dialog.create();
        DialogUtil.setSystemAlertWindowType(dialog.getWindow());
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        dialog.getWindow().setGravity(Gravity.TOP);
        dialog.show();
        Log.i("NewTextTodoDialogService", "showCustomDialog end");
    }

    @SuppressLint("CommitPrefEdits")
    private void saveDraft(String value) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getApplication());
        Editor editor = p.edit().putString("todo_dialog_draft", value);
        // Writes go through SharedPreferencesUtil.applyOrCommit rather than a direct commit call.
        SharedPreferencesUtil.applyOrCommit(editor);
    }

    private String loadDraft() {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this.getApplication());
        // Returns null when no draft is stored.
        return p.getString("todo_dialog_draft", null);
    }

    @Override
    public void onDestroy() {
        Log.i("NewTextTodoDialogService", "onDestroy");
        // Closes a dialog still showing when the service is destroyed, then flushes pending
        // preference work.
        dismissDialog();
        SharedPreferencesUtil.flushQueuedWork();
        super.onDestroy();
    }

    private void dismissDialog(){
        // The field is cleared only when a showing dialog was dismissed; a dialog that is not
        // showing keeps its reference.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
