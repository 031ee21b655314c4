package com.meizu.assistant.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.meizu.assistant.R;
import com.meizu.assistant.service.module.TodoDao;
import com.meizu.assistant.tools.SharedPreferencesUtil;
import com.meizu.assistant.ui.util.LauncherSupportManager;
import com.meizu.assistant.ui.util.SoftInputUtil;
import com.meizu.assistant.ui.view.EditTodoTextView;

public class NewTodoActivity extends AppCompatActivity {

    private flyme.support.v7.app.AlertDialog dialog;
    private EditTodoTextView editText;
    private CloseDialogReceiver closeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The window flag is added before super.onCreate and before the dialog is built.
        if (!LauncherSupportManager.getInstance(this.getApplication()).isSupported()) {
            // without launcher support, show the dialog over the lock screen
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        super.onCreate(savedInstanceState);

        // The receiver is registered before the dialog appears, so home-key and screen-off
        // broadcasts can end the activity while the dialog is open; the null guard keeps a second
        // call from registering twice.
        registerCloseReceiver();
        showCustomDialog();
    }

    @Override
    public void onDestroy() {
        Log.i("NewTodoActivity", "onDestroy");
        unregisterCloseReceiver();
        dismissDialog();
        // Runs after any draft writes that saveDraft handed to
        // SharedPreferencesUtil.applyOrCommit.
        SharedPreferencesUtil.flushQueuedWork();
        super.onDestroy();
    }

    /**
     * Returns early when a dialog is already on screen, so a repeated call never stacks a second
     * one; otherwise it inflates the layout, fills in the draft, wires the three exits and shows
     * the dialog.
     */
    private void showCustomDialog() {
        if (dialog != null && dialog.isShowing()) {
            Log.i("NewTodoActivity", "showCustomDialog isShowing return");
            return;
        }

        Log.i("NewTodoActivity", "showCustomDialog begin");

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogLayout = inflater.inflate(R.layout.activity_todo_edit_simple, null);

        editText = (EditTodoTextView) dialogLayout.findViewById(R.id.text);

        // loadDraft gives null when no draft is stored, and the length check keeps setSelection
        // from running in that case; for a draft "buy milk" the cursor lands at index 8.
        String draft = loadDraft();
        editText.setText(draft);
        if (draft != null && draft.length() > 0) {
            editText.setSelection(draft.length());// set cursor to the end of the text
        }
        editText.setOnKeyPreImeListener(new EditTodoTextView.OnKeyPreImeListener() {
            @Override
            public boolean onPreImeKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back keeps whatever was typed as the draft for the next opening, and
                    // returning true marks the key as handled.
                    saveDraft(String.valueOf(editText.getText()));
                    finish();
                    return true;
                }

                return false;
            }
        });
        dialogLayout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel stores a null draft, so the typed text is thrown away and the next dialog
                // opens empty.
                saveDraft(null);
                finish();
            }
        });
        dialogLayout.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDraft(null);
                saveTodo();
                finish();
            }
        });
        // Every dismissal finishes the activity; with cancelable and touch-outside both off, only
        // the buttons, the back key or the broadcasts close it.
        dialog = new flyme.support.v7.app.AlertDialog.Builder(this)
                .setView(dialogLayout)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.i("NewTodoActivity", "showCustomDialog dismiss");
                        finish();
                    }
                })
                .setCancelable(false)
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Log.d("NewTodoActivity", "onShow");
                // The keyboard is requested only once the dialog is on screen, so the field it
                // targets is already attached.
                SoftInputUtil.showSoftInput2(NewTodoActivity.this, editText);
            }
        });

        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    /**
     * Only a non-empty field is written; the home-key and screen-off paths call this too but leave
     * the draft as it was.
     */
    private void saveTodo() {
        if (editText.length() > 0) {
            TodoDao.saveTodoInBackground(getApplicationContext(), editText.getText().toString(), null, true);
        }
    }

    /**
     * The editor is passed to SharedPreferencesUtil.applyOrCommit instead of being committed here,
     * which is why the lint warning is suppressed; putString with null removes the key, so
     * loadDraft then returns null.
     */
    @SuppressLint("CommitPrefEdits")
    private void saveDraft(String draft) {
        SharedPreferencesUtil.applyOrCommit(
                PreferenceManager.getDefaultSharedPreferences(getApplication())
                        .edit()
                        .putString("todo_dialog_draft", draft));
    }

    private String loadDraft() {
        return PreferenceManager.getDefaultSharedPreferences(getApplication())
                .getString("todo_dialog_draft", null);
    }

    private void dismissDialog() {
        // The field is cleared only when the dialog was showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void registerCloseReceiver() {
        if (closeReceiver == null) {
            closeReceiver = new CloseDialogReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(closeReceiver, filter);
        }
    }

    private void unregisterCloseReceiver() {
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
    }

    private class CloseDialogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Switching on a null action string would throw, so such intents are dropped here.
            if (intent == null || intent.getAction() == null) {
                return;
            }

            switch (intent.getAction()) {
                case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                    String reason = intent.getStringExtra("reason");
                    Log.i("NewTodoActivity", "CLOSE_SYSTEM_DIALOGS reason:" + reason);
                    if ("homekey".equals(reason)) {
                        saveTodo();
                        finish();
                    }
                    break;

                case Intent.ACTION_SCREEN_OFF:
                    saveTodo();
                    finish();
                    break;
            }
        }
    }
}
