package com.meizu.assistant.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.service.module.TodoDao;
import com.meizu.assistant.tools.SharedPreferencesUtil;
import com.meizu.assistant.tools.WeakRunnable;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.adapter.TodoListAdapter;
import com.meizu.assistant.ui.card2.VoiceManager;
import com.meizu.assistant.ui.view.EditTodoTextView;
import com.meizu.assistant.ui.view.TodoRecyclerView;

import flyme.support.v7.widget.DefaultItemAnimator;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MultiChoiceView;
import flyme.support.v7.widget.MzRecyclerView;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class TodoListActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks, VoiceManager.ServiceStateListener {

    TodoRecyclerView recyclerView;
    TodoListAdapter adapter;
    /**
     * Created again in each onCreateActionMode and updated by the check listener with the checked
     * count and the select-all label.
     */
    MultiChoiceView multiChoiceView;
    /**
     * Non-null only while multi-choice mode is active: set in onCreateActionMode and cleared in
     * onDestroyActionMode. While it is set, the add button does nothing, and delete and top finish
     * it once their work is done.
     */
    ActionMode actionMode;
    private View editParent;
    private View recordView;

    /**
     * Holds the latest toggleTop query; it is unsubscribed before a new query starts, so an older
     * result cannot overwrite pendingTop.
     */
    private Subscription subscription;
    private boolean pendingTop;
    private InputMethodManager inputMethodManager;
    private EditTodoTextView remarkInput;
    /**
     * Holds the last non-empty audio path from a voice result. It is cleared once the voice todo
     * it belongs to has been saved.
     */
    private String audioPath;
    private VoiceManager voiceRecognizer;
    private SharedPreferences preferences;
    /**
     * Initial expanded state of the completed group, read from preferences (default true) and
     * passed with that group's first cursor.
     */
    private boolean expandTodo;

    /**
     * Kept so onDestroy can remove a scroll that is still pending from the list's message queue.
     */
    private Runnable scrollTask;
    private com.meizu.common.app.ProgressDialog progressDialog;
    private flyme.support.v7.app.AlertDialog deleteDialog, wifiDialog;
    private final String expandKey = "todo_expand";
    /**
     * Comes from the launch intent; it stays true until a posted scroll has run, so every load
     * finished before then posts another scroll.
     */
    private boolean scrollToDone = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without a launch intent the method stops here, before any loaders, preferences or views
        // are set up.
        if (intent == null) {
            return;
        }

        setActionBarTitle(R.string.card_settings_notepaper_title);
        scrollToDone = intent.getBooleanExtra("scroll_to_done", false);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The expanded state saved by onDestroy on an earlier run; true the first time.
        expandTodo = preferences.getBoolean(expandKey, true);

        // Loader 4: uncompleted todos, loader 5: completed todos.
        getSupportLoaderManager().initLoader(4, null, this);
        // Results arrive later in onLoadFinished, which hands them to the adapter created in
        // createContentView.
        getSupportLoaderManager().initLoader(5, null, this);

        // Built from the application context rather than the activity.
        voiceRecognizer = VoiceManager.getInstance(getApplication());
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        setContentView(createContentView(getLayoutInflater()));
    }

    @SuppressLint("ClickableViewAccessibility")
    private View createContentView(LayoutInflater inflater) {
        // Inflated without a parent; setContentView in onCreate attaches it.
        View view = inflater.inflate(R.layout.activity_todo_list, null , false);

        recyclerView = (TodoRecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(asContext()));

        adapter = new TodoListAdapter(asContext(), recyclerView);
        // Delete and top act on recyclerView.getCheckedItemIds(), so each row needs a stable id.
        adapter.setHasStableIds(true);

        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setChoiceMode(4);

        recyclerView.setMultiChoiceModeListener(multiChoiceListener);
        recyclerView.setEnableDragSelection(true);

        editParent = view.findViewById(R.id.edit_parent);
        // Consume clicks so they do not reach the list below.
        editParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        FrameLayout listParent = (FrameLayout) view.findViewById(R.id.list_parent);
        // While the input panel is open, any touch that reaches this frame closes it, undims the
        // list and hides the keyboard. Returning true consumes the touch, so it goes no further.
        listParent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (editParent.getVisibility() == View.VISIBLE) {
                    editParent.setVisibility(View.GONE);
                    recyclerView.setDimmed(false);
                    hideInput();
                }
                return true;
            }
        });

        final View doneView = editParent.findViewById(R.id.done);
        remarkInput = (EditTodoTextView) editParent.findViewById(R.id.remarkBtn);
        remarkInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The done button needs text, and the record button works only on an empty field.
                // For example, typing one letter enables done and disables record.
                doneView.setEnabled(remarkInput.length() > 0);
                recordView.setEnabled(remarkInput.length() <= 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Back is handled here, before the input method sees it, only when the field is empty.
        // Then the panel, keyboard and voice view close and the key is consumed. With text in the
        // field, false lets the key go on as usual.
        remarkInput.setOnKeyPreImeListener(new EditTodoTextView.OnKeyPreImeListener() {
            @Override
            public boolean onPreImeKey(View editText, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP handles each press once instead of on both down and up.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (remarkInput.length() <= 0) {
                        editParent.setVisibility(View.GONE);
                        recyclerView.setDimmed(false);
                        if (inputMethodManager != null) {
                            inputMethodManager.hideSoftInputFromWindow(remarkInput.getWindowToken(), 0);
                        }
                        if (isVoiceAvailable() && voiceRecognizer.isVoiceViewShowing()) {
                            voiceRecognizer.dismissVoiceView();
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the typed text together with any audio path kept from an earlier voice
                // result. The panel closes even when nothing was typed.
                if (remarkInput.length() > 0) {
                    TodoDao.saveTodoInBackground(asContext(), remarkInput.getText().toString(), audioPath, false);
                    remarkInput.setText("");
                }
                editParent.setVisibility(View.GONE);
                recyclerView.setDimmed(false);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(remarkInput.getWindowToken(), 0);
                }
            }
        });

        recordView = editParent.findViewById(R.id.record);
        // On devices without voice support the record button is hidden; its listener stays set but
        // cannot be clicked.
        if (!voiceRecognizer.isSupported()) {
            recordView.setVisibility(View.GONE);
        }
        recordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectivityManager connectivityManager = (ConnectivityManager) asContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                // Treats a missing connectivity service, no active network, or a network that is
                // not available as offline.
                if (connectivityManager == null || connectivityManager.getActiveNetworkInfo() == null
                        ||  !connectivityManager.getActiveNetworkInfo().isAvailable()) {
                    // The Wi-Fi dialog is built once and reused. Its positive button clears the
                    // field, so the next offline tap builds a new one.
                    if (wifiDialog == null) {
                        flyme.support.v7.app.AlertDialog.Builder builder = new flyme.support.v7.app.AlertDialog.Builder(asContext()).setTitle(R.string.mz_wif_setting_dialog_message);
                        builder.setPositiveButton(R.string.mz_wif_setting_dialog_set, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                wifiDialog = null;
                                // makeRestartActivityTask opens the system Wi-Fi settings screen
                                // as the root of a new task.
                                asContext().startActivity(Intent.makeRestartActivityTask(new ComponentName("com.android.settings", "com.android.settings.Settings$WifiSettingsActivity")));
                            }
                        }).setNegativeButton(android.R.string.cancel, null);
                        wifiDialog = builder.create();
                    }
                    wifiDialog.show();
                } else {
                    if (isVoiceAvailable()) {
                        voiceRecognizer.showVoiceView();
                    }
                    // Hides the keyboard only if the field is the input method's current target,
                    // so the voice view is not covered.
                    if (inputMethodManager.isActive(remarkInput)) {
                        inputMethodManager.hideSoftInputFromWindow(remarkInput.getWindowToken(), 0);
                    }
                }
            }
        });

        view.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding is blocked while items are being selected.
                if (actionMode != null) {
                    return;
                }
                // Focus comes first so that the input method targets remarkInput when viewClicked
                // and showSoftInput are called.
                remarkInput.requestFocus();
                inputMethodManager.viewClicked(remarkInput);
                inputMethodManager.showSoftInput(remarkInput, 0);
                editParent.setVisibility(View.VISIBLE);
                recyclerView.setDimmed(true);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is registered and the service bound on each resume, and only on devices
        // with voice support.
        if (isVoiceAvailable()) {
            voiceRecognizer.setStateListener(this);
            voiceRecognizer.bind();
        }
    }

    @Override
    public void onPause() {
        // Closes the voice view and drops this listener before the superclass pause, so no voice
        // callbacks reach a paused activity.
        if (isVoiceAvailable()) {
            voiceRecognizer.dismissVoiceView();
            voiceRecognizer.setStateListener(null);
        }

        super.onPause();
    }

    /**
     * Voice use rests only on device support, not on whether the service is connected.
     */
    private boolean isVoiceAvailable() {
        return voiceRecognizer.isSupported();
    }

    @Override
    @SuppressLint("CommitPrefEdits")
    public void onDestroy() {
        // Saves whether the completed group (index 1) is open, which onCreate reads back into
        // expandTodo next time.
        SharedPreferencesUtil.applyOrCommit(preferences
                .edit()
                .putBoolean(expandKey, adapter.isGroupExpanded(1))
        );

        if (scrollTask != null) {
            recyclerView.removeCallbacks(scrollTask);
        }

        if (wifiDialog != null) {
            wifiDialog.dismiss();
            wifiDialog = null;
        }

        dismissProgress();
        dismissDeleteDialog();

        if (adapter != null) {
            adapter.dismissDialog();
            // Clearing the adapter is why onLoaderReset checks it for null: a reset can arrive
            // after this point.
            adapter = null;
        }

        if (actionMode != null) {
            // Ends multi-choice mode, which runs onDestroyActionMode and clears actionMode.
            actionMode.finish();
        }

        super.onDestroy();
    }

    @Override
    public void finish() {
        // Calls the adapter's static scheduleSave with the application context each time the
        // activity is finished, before the superclass finish.
        TodoListAdapter.scheduleSave(getApplication(), 1);
        super.finish();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Both queries use the same projection and order. Topped rows come first (topTime
        // descending), and ties go to the most recently modified. Loader 4 asks for status 0 and
        // loader 5 for status 1; any other id gets null.
        switch (id) {
            case 4:
                return new CursorLoader(this, DbUris.TodoUris.uri, TodoDao.PROJECTION, "status=?",
                        new String[]{String.valueOf(0)}, "topTime DESC, modifyTime DESC");
            case 5:
                return new CursorLoader(this, DbUris.TodoUris.uri, TodoDao.PROJECTION, "status=?",
                        new String[]{String.valueOf(1)}, "topTime DESC, modifyTime DESC");
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 4:
                // Group 0 gets the uncompleted cursor. Only the completed group also gets the
                // saved expand state.
                adapter.setCursor(0, (Cursor) data);
                break;
            case 5:
                adapter.setCursor(1, (Cursor) data, expandTodo);
                break;
        }

        // Runs after every load, so whichever loader finishes first can trigger the scroll to the
        // completed section.
        scheduleScrollToDone();
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // The adapter is null after onDestroy, and a reset can still arrive then.
        if (adapter == null) {
            return;
        }
        switch (loader.getId()) {
            case 4:
                // A null cursor empties the group so the adapter no longer reads from a closed
                // cursor.
                adapter.setCursor(0, null);
                break;
            case 5:
                adapter.setCursor(1, null);
                break;
        }
    }

    private final MzRecyclerView.MultiChoiceModeListener multiChoiceListener = new MzRecyclerView.MultiChoiceModeListener() {
        // Filled in onCreateActionMode and used by the check and select-all handlers.
        MenuItem deleteItem, topItem;

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                                              boolean checked) {
            // Sets the title to the current checked count, for example 3 checked rows give the
            // title's count of 3.
            String title = getResources().getString(R.string.mz_action_bar_multi_choice_title,
                    recyclerView.getCheckedItemCount());
            multiChoiceView.setTitle(title);
            if (recyclerView.getCheckedItemCount() > 0) {
                deleteItem.setEnabled(true);
            } else {
                deleteItem.setEnabled(false);
            }
            if (recyclerView.getCheckedItemCount() == adapter.getItemCount()) {
                ((TextView) multiChoiceView.getSelectAllView()).setText(R.string.mz_action_bar_multi_choice_select_all_cancel);
            }
            else {
                ((TextView) multiChoiceView.getSelectAllView()).setText(R.string.mz_action_bar_multi_choice_select_all);
            }

            if (recyclerView.getCheckedItemCount() == 1) {
                topItem.setEnabled(true);
            } else {
                topItem.setEnabled(false);
            }
            // Runs again on every check change, so the top item's title and icon follow the
            // current selection.
            toggleTop(topItem);
        }

        @Override
        public boolean onCreateActionMode(final ActionMode mode, Menu menu) {

            multiChoiceView = new MultiChoiceView(asActivity());
            multiChoiceView.setOnCloseItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mode.finish();
                }
            });
            multiChoiceView.setOnSelectAllItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionMode == null) {
                        return;
                    }

                    int size;
                    if (adapter.getItemCount() - adapter.getGroupCount() == recyclerView.getCheckedItemCount()) {
                        recyclerView.unCheckedAll();
                        deleteItem.setEnabled(false);
                        if (view instanceof TextView) {
                            ((TextView) view).setText(R.string.mz_action_bar_multi_choice_select_all);
                        }
                        size = 0;
                    } else {
                        recyclerView.checkedAll();
                        deleteItem.setEnabled(true);
                        size = adapter.getItemCount() - adapter.getGroupCount();
                        if (view instanceof TextView) {
                            ((TextView) view).setText(R.string.mz_action_bar_multi_choice_select_all_cancel);
                        }
                    }

                    if (recyclerView.getCheckedItemCount() == 1) {
                        topItem.setEnabled(true);
                    } else {
                        topItem.setEnabled(false);
                    }

                    // The title uses the computed size rather than asking the list again.
                    String title = getResources().getString(R.string.mz_action_bar_multi_choice_title, size);
                    multiChoiceView.setTitle(title);
                }
            });
            asActivity().getMenuInflater().inflate(R.menu.todo_menu, menu);
            deleteItem = menu.findItem(R.id.action_delete);
            topItem = menu.findItem(R.id.action_top);
            mode.setCustomView(multiChoiceView);

            // Stores the mode for the rest of the activity. The bottom padding, the height of the
            // split action bar, keeps the last rows scrollable above it.
            actionMode = mode;
            recyclerView.setPadding(0, recyclerView.getPaddingTop(), 0, getResources().getDimensionPixelSize(R.dimen.mz_action_bar_default_height_appcompat_split));
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because the menu is not changed after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            if (id == R.id.action_delete) {
                showDeleteConfirm();
            } else if (id == R.id.action_top) {
                toggleStick();
            }
            // Every menu item counts as handled.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Undoes onCreateActionMode: clears the stored mode and the selection and removes the
            // bottom padding.
            actionMode = null;
            recyclerView.clearSelection();
            recyclerView.setPadding(0, recyclerView.getPaddingTop(), 0, 0);
        }
    };

    final void showDeleteConfirm() {
        // The dialog is built once, and its single entry has the checked count at build time.
        // Clicking an entry, or dismissDeleteDialog, clears the field so the next request rebuilds
        // it.
        if (deleteDialog == null) {
            deleteDialog = new flyme.support.v7.app.AlertDialog.Builder(asActivity()).setItems(
                    new String[]{getString(R.string.delete_todo, recyclerView.getCheckedItemCount())},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                                deleteDialog = null;
                            }
                            // Only the first entry, the delete line, goes on to delete.
                            if (which != 0) {
                                return;
                            }
                            // The ids are read before clearChoices, which would otherwise leave
                            // nothing to delete.
                            final long[] ids = recyclerView.getCheckedItemIds();
                            recyclerView.clearChoices();
                            // Deletes on the io scheduler, then records a usage event:
                            // "btn_batch_delete_schedule" for more than one id,
                            // "btn_delete_schedule" for one.
                            Observable.create(new Observable.OnSubscribe<Void>() {
                                @Override
                                public void call(Subscriber<? super Void> subscriber) {
                                    TodoDao.deleteByIds(getApplicationContext(), ids);
                                    if (ids != null && ids.length > 0) {
                                        String buttonName = ids.length > 1 ? "btn_batch_delete_schedule" : "btn_delete_schedule";
                                        UsageStatics.getInstance().onEventWithProperty("click_card_note",
                                                "page_todo_list", "button_name" , buttonName);
                                    }
                                    subscriber.onCompleted();
                                }
                            }).subscribeOn(WorkerScheduler.io)
                                    // Show the progress dialog on the main thread while deleting.
                                    .doOnSubscribe(new Action0() {
                                        @Override
                                        public void call() {
                                            if (progressDialog == null) {
                                                progressDialog = new com.meizu.common.app.ProgressDialog(asActivity());
                                                // The progress dialog cannot be cancelled, so it
                                                // stays up until the delete completes or fails.
                                                progressDialog.setCancelable(false);
                                                progressDialog.setMessage(getString(R.string.deleting));
                                            }
                                            progressDialog.show();
                                        }
                                    })
                                    .subscribeOn(AndroidSchedulers.mainThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<Void>() {
                                        @Override
                                        public void onCompleted() {
                                            // Success and failure both close the progress dialog
                                            // and end multi-choice mode, so the UI never waits on
                                            // a finished delete.
                                            dismissProgress();
                                            if (actionMode != null) {
                                                actionMode.finish();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            if (e != null) {
                                                e.printStackTrace();
                                            }
                                            dismissProgress();
                                            if (actionMode != null) {
                                                actionMode.finish();
                                            }
                                        }

                                        @Override
                                        public void onNext(Void aVoid) {

                                        }
                                    });
                        }
                    }, true,
                    new ColorStateList[]{
                            getResources().getColorStateList(R.color.item_warning_color),
                            getResources().getColorStateList(R.color.item_normal_color),
                    }
            ).create();
        }
        deleteDialog.show();
    }

    /**
     * Clearing the field means the next delete builds a new dialog.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void dismissDeleteDialog() {
        // Only a dialog that is still showing is dismissed and dropped.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
    }

    final void toggleStick() {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                long[] ids = recyclerView.getCheckedItemIds();
                if (ids.length == 1) {
                    TodoDao.setTop(getContentResolver(), ids[0], pendingTop);

                    String buttonName = pendingTop ? "btn_stick_schedule" : "btn_cancel_stick";
                    UsageStatics.getInstance().onEventWithProperty("click_card_note",
                            "page_todo_list", "button_name" , buttonName);

                    subscriber.onNext(true);
                }
            }
        }).subscribeOn(WorkerScheduler.io)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean t) {
                        // Multi-choice mode ends only after the top state has been written.
                        if (t && actionMode != null) {
                            actionMode.finish();
                        }
                    }
                });
    }

    private void toggleTop(final MenuItem item) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        // With no checked ids the method returns before querying, and pendingTop keeps its last
        // value.
        final long[] ids = recyclerView.getCheckedItemIds();

        if (ids.length == 0) {
            return;
        }

        // Offer "top" unless every checked item is already topped.
        subscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // For example, with 3 checked and 2 already topped, count 2 is not 3, so top is
                // true and the item offers topping. With all 3 topped, it offers cancel.
                int count = TodoDao.countTopped(getContentResolver(), ids);
                final boolean top = count != ids.length;
                subscriber.onNext(top);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(WorkerScheduler.io)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean t) {
                        // pendingTop and the item's title and icon always change together, so the
                        // action runs what the menu shows.
                        pendingTop = t;
                        if (item != null) {
                            if (t) {
                                item.setTitle(R.string.todo_top);
                                item.setIcon(R.drawable.mz_titlebar_ic_placed_top_dark);
                            } else {
                                item.setTitle(R.string.menu_cancel_top);
                                item.setIcon(R.drawable.mz_titlebar_ic_sorting_dark);
                            }
                        }
                    }
                });
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onStartIntent(Intent intent) {
        String speechText = intent.getStringExtra("result_rawtext");
        // This local audioPath shadows the field, so the field is written through this. and the
        // log line below prints the local value.
        String audioPath = intent.getStringExtra("result_audio_path");
        if (!TextUtils.isEmpty(speechText)) {
            final String rawText = speechText;
            // runOnUiThread runs the change at once on the main thread and posts it otherwise, so
            // this callback works from any thread.
            asActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    remarkInput.setText(rawText);
                }
            });
        }

        // An empty path saves the todo without a recording.
        if (!TextUtils.isEmpty(audioPath)) {
            this.audioPath = audioPath;
        }

        TodoDao.saveTodoInBackground(asContext(), speechText, this.audioPath, false);
        this.audioPath = null;
        asActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                remarkInput.setText("");
                editParent.setVisibility(View.GONE);
                recyclerView.setDimmed(false);
                InputMethodManager inputMethodManager = (InputMethodManager) asContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(remarkInput.getWindowToken(), 0);
                }
            }
        });

        Log.d("NoteTodoFragment", "onSuccess: speechText=" + speechText + " path=" + audioPath);
        // Closes the voice view once its result has been handled.
        if (isVoiceAvailable()) {
            voiceRecognizer.dismissVoiceView();
        }
    }

    @Override
    public void onCommandIntent(Intent intent) {
        // Failures are only logged; the input panel and the voice view are left as they are.
        Log.d("NoteTodoFragment", "onFailure: msg=" + intent.getStringExtra("error_msg")
                + " code=" + intent.getIntExtra("error_code", 0));
    }

    @Override
    public void onVoiceStart() {
        Log.d("NoteTodoFragment", "onRecordStart: msg=");
    }

    @Override
    public void onVoiceStop() {
        // Closes the voice view when recording stops, if voice is supported.
        if (isVoiceAvailable()) {
            voiceRecognizer.dismissVoiceView();
        }
    }

    private void scrollToDoneSection() {
        scrollToDone = false;
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(adapter.getCursorCount(0), 0);
    }

    private void scheduleScrollToDone() {
        if (!scrollToDone) {
            return;
        }
        scrollTask = new ScrollToTopTask(this);
        // Posting to the list runs the scroll after the current message, so the adapter has taken
        // the new cursor before it scrolls.
        recyclerView.post(scrollTask);
    }

    /**
     * WeakRunnable holds the activity, and execute gets it or null. The checks skip the scroll
     * once the activity is gone, destroyed or finishing.
     */
    private static class ScrollToTopTask extends WeakRunnable<TodoListActivity> {

        ScrollToTopTask(TodoListActivity activity) {
            super(activity);
        }

        @Override
        public void execute(TodoListActivity activity) {
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }

            activity.scrollToDoneSection();
        }
    }

    private void hideInput() {
        // The keyboard is hidden only while the input method is active.
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(remarkInput.getWindowToken(), 0);
        }
    }

    /**
     * Anonymous listeners use asActivity and asContext to get the activity, since inside them
     * "this" means the listener.
     */
    final Activity asActivity() {
        return this;
    }

    private Context asContext() {
        return this;
    }
}
