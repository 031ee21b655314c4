/*
 * Shows the saved bookmarks from the bookmark content provider as a list, reloads it whenever that
 * provider reports a change, and lets the user search, rename, share and delete entries. Every
 * load goes through queryBookmarks, which runs the query on the io scheduler and hands the beans
 * to showBookmarks on the main thread. Long-press multi-choice mode is driven by
 * multiChoiceListener. onCreateActionMode sets up the shared state (actionMode, the menu items and
 * selectedUrls), and onItemCheckStateChanged and confirmDelete rely on it. Search mode is marked
 * only by the action bar having a custom view, which onBackPressed checks to decide whether to
 * leave search or close the screen.
 */
package com.meizu.assistant.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.service.base.BookmarkHelper;
import com.meizu.assistant.tools.ScrollHelper;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.adapter.BookmarkListAdapter;
import com.meizu.assistant.ui.card.BookmarkCard;
import com.meizu.assistant.ui.card.BookmarkCardProvider;
import com.meizu.assistant.ui.module.BookmarkCardBean;
import com.meizu.assistant.ui.util.SoftInputUtil;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MultiChoiceView;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.OverScrollLayout;
import flyme.support.v7.widget.RecyclerView;
import flyme.support.v7.widget.TwoStateTextView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class BookmarkListActivity extends BaseActivity implements MzRecyclerView.OnItemClickListener {

    private MzRecyclerView recyclerView;

    private BookmarkListAdapter adapter;
    private MultiChoiceView multiChoiceView;
    private TwoStateTextView selectAllView;
    private MenuItem editItem;
    private MenuItem shareItem;
    private MenuItem removeItem;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode; updateListBottomPadding
     * and onDestroy read it to know whether multi-choice mode is active.
     */
    private ActionMode actionMode;
    private Dialog dialog;
    /**
     * URIs of the checked bookmarks, gathered one by one in onItemCheckStateChanged; confirmDelete
     * deletes by these URIs in addition to the row ids.
     */
    private List<String> selectedUrls;
    private ActionBar actionBar;
    private View clearInputView;
    private MenuItem searchItem;
    private TextView emptyView;
    private View topLine;
    private OverScrollLayout overScrollLayout;

    /**
     * Registered with descendants enabled, so any change under the bookmark URI triggers a full
     * reload with the default query, even while a search result is on screen; the main-looper
     * handler makes onChange run on the UI thread.
     */
    private final ContentObserver bookmarkObserver =
            new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    reloadBookmarks();
                }
            };

    /**
     * Bridges the list's multi-choice events to the activity: builds the custom title view and
     * menu when the mode starts, routes each check change to onItemCheckStateChanged, and resets
     * the list when the mode ends.
     */
    private final MzRecyclerView.MultiChoiceModeListener multiChoiceListener = new MzRecyclerView.MultiChoiceModeListener() {

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                boolean checked) {
            onItemCheckStateChanged(position, checked);
        }

        @Override
        public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
            actionMode = mode;
            multiChoiceView = new MultiChoiceView(BookmarkListActivity.this);
            selectAllView = (TwoStateTextView) multiChoiceView.getSelectAllView();
            multiChoiceView.setOnCloseItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mode.finish();
                }
            });
            // The total is taken once, from the adapter size when the mode starts, and is not
            // updated if the list reloads during the mode.
            selectAllView.setTotalCount(adapter.getItemCount());
            multiChoiceView.setOnSelectAllItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title;
                    //true-select all
                    int count = adapter.getItemCount();
                    // Toggles the selection: if every row is already checked, all rows are
                    // unchecked, otherwise all are checked; with 5 rows and 3 checked, this checks
                    // all 5 and builds the title with 5.
                    boolean isSelectAll = (count == recyclerView.getCheckedItemCount());
                    if (isSelectAll) {
                        recyclerView.unCheckedAll();
                        title = getResources().getString(R.string.mz_action_bar_multi_choice_title, 0);
                    } else {
                        recyclerView.checkedAll();
                        title = getResources().getString(R.string.mz_action_bar_multi_choice_title, count);
                    }
                    int checkedCount = recyclerView.getCheckedItemCount();
                    selectAllView.setSelectedCount(checkedCount);
                    if (checkedCount == 0) {
                        multiChoiceView.setTitle(getString(R.string.activity_bookmark_select));
                    } else {
                        multiChoiceView.setTitle(title);
                    }

                    // After a bulk toggle, edit and share stay disabled whatever the count, while
                    // remove is enabled only when at least one row ended up checked.
                    if (editItem != null) {
                        editItem.setEnabled(false);
                    }

                    if (shareItem != null) {
                        shareItem.setEnabled(false);
                    }

                    if (removeItem != null) {
                        removeItem.setEnabled(checkedCount != 0);
                    }
                }
            });

            mode.setCustomView(multiChoiceView);
            getMenuInflater().inflate(R.menu.bookmark_list_activity_multi_selection, menu);
            editItem = menu.findItem(R.id.edit);
            shareItem = menu.findItem(R.id.share);
            removeItem = menu.findItem(R.id.remove);
            // actionMode was assigned above, so this pads the list bottom by the split action bar
            // height for the duration of the mode.
            updateListBottomPadding();

            // A fresh list for each mode, so URIs checked in an earlier selection never reach a
            // later delete.
            selectedUrls = new ArrayList<>();

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The mode is kept only while its menu has at least one visible item.
            return menu.hasVisibleItems();
        }

        @Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            final int itemId = item.getItemId();
            switch (itemId) {
                case R.id.edit:
                    // findCheckedCard returns the first checked row, or null; showRenameDialog
                    // logs and does nothing when it gets null.
                    BookmarkCardBean checkedItem = findCheckedCard();
                    showRenameDialog(checkedItem);
                    break;
                case R.id.share:
                    checkedItem = findCheckedCard();
                    if (checkedItem != null) {
                        ActivityJump.shareBookmark(BookmarkListActivity.this, checkedItem.uri);
                    }
                    break;
                case R.id.remove:
                    // Stable ids of all checked rows are captured now and deleted only if the user
                    // confirms in the dialog.
                    final long[] checkItemIds = recyclerView.getCheckedItemIds();
                    confirmDelete(checkItemIds);
                    break;
                default:
                    break;
            }
            return true;
        }

        @Override public void onDestroyActionMode(ActionMode mode) {
            // Clears both the choice state and the checked marks, then redraws every row so no
            // checkbox stays drawn as checked.
            recyclerView.clearChoices();
            recyclerView.unCheckedAll();
            adapter.notifyDataSetChanged();
            removeItem = null;
            // Cleared before updateListBottomPadding so that call sets the bottom padding back to
            // 0.
            actionMode = null;
            updateListBottomPadding();
        }

        // Walks the checked-position map in key order and returns the bean of the first position
        // whose flag is still true, because unchecked positions can remain in the map with a false
        // value; returns null when nothing is checked.
        private BookmarkCardBean findCheckedCard() {
            SparseBooleanArray checkedArray = recyclerView.getCheckedItemPositions();
            for(int i = 0; i < checkedArray.size(); i++) {
                if(checkedArray.get(checkedArray.keyAt(i))) {
                    return adapter.getItem(checkedArray.keyAt(i));
                }
            }
            return null;
        }

    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resize mode is the default for this window; showRenameDialog switches to pan while its
        // dialog is open and restores this on dismiss.
        resetSoftInputMode();
        setContentView(R.layout.activity_bookmark_list);
        setActionBarTitle(R.string.bookmark);
        recyclerView = (MzRecyclerView) findViewById(android.R.id.list);
        assert recyclerView != null;
        recyclerView.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setChoiceMode(4);
        recyclerView.setMultiChoiceModeListener(multiChoiceListener);
        recyclerView.setEnableDragSelection(true);
        recyclerView.setVisibility(View.VISIBLE);
        adapter = new BookmarkListAdapter(this, recyclerView);
        recyclerView.setAdapter(adapter);
        topLine = findViewById(R.id.top_line);
        overScrollLayout = (OverScrollLayout) findViewById(R.id.overScrollLayout);
        // Ties topLine's visibility to the list's scroll position inside overScrollLayout, using
        // the negated top-space dimension as offset; search mode detaches this and onBackPressed
        // attaches it again.
        ScrollHelper.attachRecyclerPositionVisibility(
            overScrollLayout, recyclerView, topLine,
            0, -getResources().getDimensionPixelOffset(R.dimen.list_activity_top_space));
        emptyView = (TextView) findViewById(R.id.emptyView);
        assert emptyView != null;
        emptyView.setVisibility(View.GONE);
        actionBar = getSupportActionBar();
        // Replaces the title set a few lines above whenever an action bar exists.
        if (actionBar != null) {
            setActionBarTitle(R.string.label_my_favorite);
        }

        // Registered before the first load; unregistered first thing in onDestroy so no reload is
        // started for a dead activity.
        getContentResolver().registerContentObserver(DbUris.BookmarkUris.uri, true, bookmarkObserver);
        reloadBookmarks();
    }

    private void reloadBookmarks() {
        queryBookmarks(createDefaultQueryArgs());
    }

    private void queryBookmarks(final Bundle args) {
        // just(0) only starts the chain; the map step runs the provider query on
        // WorkerScheduler.io and the result is observed on the main thread.
        Observable.just(0).map(new Func1<Integer, List<BookmarkCardBean>>() {
            @Override public List<BookmarkCardBean> call(Integer i) {
                Cursor cursor = null;
                try {
                    Log.d("BookmarkListActivity", "queryDataAsync " + (args == null ? "null" : args.get("selection")));
                    String selection = null; String[] selectionArgs = null;
                    if (args != null) {
                        selection = args.getString("selection");
                        selectionArgs = args.getStringArray("selectionArgs");
                    }
                    // Rows come back newest first by the time column, with the selection and
                    // arguments taken from args, or with no filter when args is null.
                    cursor = getContentResolver().query(DbUris.BookmarkUris.uri,
                            BookmarkCardProvider.BOOKMARK_PROJECTION, selection, selectionArgs,
                            "time DESC");
                    final List<BookmarkCardBean> data = BookmarkCardProvider.queryBookmarks(cursor);
                    return data;
                } catch (Exception e) {
                    Log.w("BookmarkListActivity", "", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return null;
            }
        }).subscribeOn(WorkerScheduler.io)
                .observeOn(WorkerScheduler.mainThread)
                .subscribe(new Action1<List<BookmarkCardBean>>() {
                    @Override
                    public void call(List<BookmarkCardBean> beanList) {
                        showBookmarks(beanList);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.w("BookmarkListActivity", "onDataChanged exception:" + throwable.getMessage());
                    }
                });
    }

    private Bundle createDefaultQueryArgs() {
        Bundle args = new Bundle();
        //skip rows whose uri and name are both empty
        args.putString("selection", "(uri != ? or name != ? ) ");
        // Bound in order to the two placeholders in the selection above.
        args.putStringArray("selectionArgs", new String[]{"", ""});
        return args;
    }

    /**
     * A null or empty result shows emptyView and makes the list INVISIBLE, so it keeps its layout;
     * the adapter keeps its previous items in that case.
     */
    private void showBookmarks(List<BookmarkCardBean> items) {
        Log.d("BookmarkListActivity", "onDataChanged " + (items == null ? "null" : items.size()));
        if (items != null && items.size() > 0) {
            this.emptyView.setVisibility(View.GONE);
            adapter.setItems(items);
            this.recyclerView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The same page key is used in onStop so start and stop events pair up.
        UsageStatics.getInstance().onPageStart("page_collection_more");
    }

    @Override
    protected void onStop() {
        super.onStop();
        UsageStatics.getInstance().onPageStop("page_collection_more");
    }

    @Override protected void onDestroy() {
        getContentResolver().unregisterContentObserver(bookmarkObserver);
        // Image cache reset and soft-input cleanup happen before the action mode is finished and
        // the superclass is destroyed.
        BookmarkListAdapter.initImageCache();
        dismissDialog();
        SoftInputUtil.initRemote(this);
        if (actionMode != null) {
           // Finishing here runs onDestroyActionMode, which clears the choices and the mode
           // fields.
           actionMode.finish();
        }
        super.onDestroy();
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id) {
        // Rows with no bean, or with a bean whose uri is null, are ignored on click.
        BookmarkCardBean bookmarkBean = adapter.getItem(position);
        if (bookmarkBean == null
                || bookmarkBean.uri == null) {
            return;
        }
        ActivityJump.startModuleIntent(this, bookmarkBean, false);
    }

    private void confirmDelete(final long[] ids) {
        // Any earlier dialog is dismissed first, so the field only ever tracks the newest one.
        dismissDialog();
        // One-item list whose label carries the current checked count, for example 3 checked rows
        // give the text formatted with 3.
        String[] items = new String[] {
                getString(R.string.remove_bookmark_number, recyclerView.getCheckedItemCount()),
        };

        ColorStateList[] textColors = new ColorStateList[] {
                getResources().getColorStateList(R.color.mz_alert_showat_bottom_red),
                getResources().getColorStateList(R.color.mz_alert_showat_bottom_blue),
        };
        dialog = new flyme.support.v7.app.AlertDialog.Builder(BookmarkListActivity.this).
                setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        // This parameter shadows the dialog field, so the dismiss acts on the
                        // clicked dialog; the field keeps its reference until the next
                        // dismissDialog.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        switch (position) {
                            case 0:
                                // Deletes by row id and then by the collected URIs, then ends the
                                // mode, which clears the selection; the observer reloads the list
                                // once the provider reports the change.
                                deleteBookmarksByIds(ids);
                                deleteSelectedUrls();
                                if (actionMode != null) {
                                    actionMode.finish();
                                }
                                break;
                        }
                    }
        }, true, textColors).create();

        // The dialog is built but not shown for a destroyed or finishing activity, because showing
        // a window for such an activity can fail.
        if (isDestroyed() || isFinishing()) {
            return;
        }

        dialog.show();
    }

    private void deleteSelectedUrls() {
        BookmarkHelper.deleteByUris(getApplication(), selectedUrls);
    }

    private void deleteBookmarksByIds(long[] ids) {
        BookmarkHelper.deleteByIds(getApplication(), ids);
    }

    private void updateListBottomPadding() {
        // The split action bar height while multi-choice mode is active, otherwise 0.
        int paddingBottom = actionMode != null ? getResources()
                .getDimensionPixelSize(
                        R.dimen.mz_action_bar_default_height_appcompat_split) : 0;
        recyclerView.setPadding(0, 0, 0, paddingBottom);
    }

    private void onItemCheckStateChanged(int position, boolean checked) {
        // Reads the count after the list has applied the change, so it already includes this row.
        int count = recyclerView.getCheckedItemCount();
        String title = getResources().getString(R.string.mz_action_bar_multi_choice_title, count);
        selectAllView.setSelectedCount(count);
        if (count == 0) {
            multiChoiceView.setTitle(getString(R.string.activity_bookmark_select));
        } else {
            multiChoiceView.setTitle(title);
        }

        if (editItem != null) {
            // Edit and share need exactly one checked row; remove needs at least one.
            editItem.setEnabled(count == 1);
        }

        if (shareItem != null) {
            shareItem.setEnabled(count == 1);
        }

        if (removeItem != null) {
            removeItem.setEnabled(count != 0);
        }

        // A position with no bean leaves selectedUrls unchanged.
        BookmarkCardBean checkedItem = adapter.getItem(position);
        if (checkedItem == null) {
            return;
        }

        boolean hasIntroduced = BookmarkCard.isIntroduceAction(checkedItem.uri, checkedItem.type);

        // Adds the URI only if it is absent, so re-checking never duplicates it; unchecking
        // removes the first matching entry.
        if (checked && !selectedUrls.contains(checkedItem.uri)) {
            selectedUrls.add(checkedItem.uri);
        } else if (!checked) {
            selectedUrls.remove(checkedItem.uri);
        }

        //if introduced checked
        if ((hasIntroduced && checked) || selectedUrls.size() == 1
                && selectedUrls.contains("com.meizu.assistant.action.SETTING_BOOKMARK_INTRODUCE")) {
            if (editItem != null) {
                editItem.setEnabled(false);
            }

            if (shareItem != null) {
                shareItem.setEnabled(false);
            }
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.bookmark_list_activity_menu, menu);
        // Kept so setSearchMenuVisible can hide the search icon while searching and show it again
        // on back.
        searchItem = menu.findItem(R.id.search);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.setting:
                openSettings();
                break;
            case R.id.search:
                // Swapping the title for a custom search view is also what marks search mode;
                // onBackPressed tests for this custom view.
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                View searchLayout = LayoutInflater.from(this).inflate(R.layout.mc_search_layout_container, null);
                //set no right padding
                searchLayout.setPadding(searchLayout.getPaddingLeft(), searchLayout.getPaddingTop(), 0, searchLayout.getPaddingBottom());
                actionBar.setCustomView(searchLayout);
                final EditText searchEdit = (EditText) searchLayout.findViewById(R.id.mc_search_edit);
                clearInputView = searchLayout.findViewById(R.id.mc_search_icon_input_clear);
                clearInputView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if (searchEdit != null) {
                            searchEdit.setText("");
                        }
                    }
                });
                setSearchMenuVisible(false);
                searchEdit.setHint(R.string.reader_search_hint);
                searchEdit.addTextChangedListener(searchWatcher);
                searchEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                showSoftKeyboard(searchEdit, this, searchEdit);
                // Runs the watcher once with empty text so the initial state matches an empty
                // query: clear icon hidden, list and empty view hidden.
                searchWatcher.onTextChanged("", 0, 0, 0);
                emptyView.setVisibility(View.GONE);
                topLine.setVisibility(View.GONE);
                recyclerView.setVisibility(View.INVISIBLE);
                // Detached so scrolling the results no longer toggles topLine, which stays hidden
                // during search.
                ScrollHelper.detachScrollListeners(overScrollLayout, recyclerView);
                break;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }
        // The search and setting branches fall through to the superclass, while home returns true
        // right away.
        return super.onOptionsItemSelected(item);
    }

    private void openSettings() {
        ActivityJump.openBookmarkAutoSetting(this);
    }

    @Override public void onBackPressed() {
        // A custom view means search is open: back leaves search, reloads the unfiltered list,
        // restores the title, the search icon and the scroll link, and keeps the activity open.
        if (actionBar.getCustomView() != null) {
            actionBar.setCustomView(null);
            reloadBookmarks();
            actionBar.setDisplayShowTitleEnabled(true);
            setSearchMenuVisible(true);
            ScrollHelper.attachRecyclerPositionVisibility(
            overScrollLayout, recyclerView, topLine,
            0, -getResources().getDimensionPixelOffset(R.dimen.list_activity_top_space));
        } else {
            super.onBackPressed();
        }
    }

    private void setSearchMenuVisible(boolean visible) {
        searchItem.setVisible(visible);
    }

    /**
     * Focus is requested before showSoftInput because the input method only opens for a focused
     * view; the one caller passes the same EditText as both editText and view.
     */
    private void showSoftKeyboard(EditText editText, final Context context, View view) {
        InputMethodManager inputManager;
        editText.requestFocus();
        inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputManager) {
            inputManager.showSoftInput(view, 0);
        }
    }

    private final TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (clearInputView != null) {
                clearInputView.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
            }
            if (TextUtils.isEmpty(s)) {
                topLine.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.INVISIBLE);
                return;
            }
            String text = s.toString().trim();
            // Trimmed text is wrapped for a substring LIKE match, so typing " news " searches with
            // %news%.
            String pattern = "%" + text + "%";
            // Matches either name column and leaves out rows whose sync_status is D; this replaces
            // the default selection rather than adding to it.
            String where = "(name like ? or custom_name like ?) and sync_status != \"D\"";
            Bundle b = new Bundle();
            b.putString("selection", where);
            b.putStringArray("selectionArgs", new String[]{pattern, pattern});
            queryBookmarks(b);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void resetSoftInputMode() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void showRenameDialog(final BookmarkCardBean item) {
        if (item == null) {
            Log.e("BookmarkListActivity", "showSimpleInputDialog checkedItem is null");
            return;
        }
        // The custom name is preferred and the original title is the fallback when the custom name
        // is empty.
        String text = TextUtils.isEmpty(item.customName) ? item.title : item.customName;
        final View editWindow = LayoutInflater.from(this).inflate(
                R.layout.alert_dialog_text_entry_singleline, null);
        final EditText editText = (EditText) editWindow.findViewById(R.id.commnet_edit);
        editText.setText(text);
        // Pre-selecting the whole text makes the first keystroke replace it.
        editText.selectAll();
        flyme.support.v7.app.AlertDialog alertDialog = new flyme.support.v7.app.AlertDialog.Builder(BookmarkListActivity.this)
                .setTitle(R.string.edit_tittle)
                .setView(editWindow)
                .setPositiveButton(R.string.card_sub_bind_dialog_3, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The new name is passed exactly as typed, for the bean's id; the observer
                        // reloads the list after the provider changes.
                        BookmarkHelper.rename(getBaseContext(), item.id,
                                editText.getText().toString());
                    }
                })
                .setNegativeButton(R.string.card_sub_bind_dialog_2, new DialogInterface.OnClickListener() {
                    // The cancel button adds no action; the dialog closes on its own, which still
                    // fires the dismiss listener.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        resetSoftInputMode();
                    }
                })
                .create();
        if (isDestroyed() || isFinishing()) {
            return;
        }
        alertDialog.show();
        // Pan mode is set only once the dialog is shown; the dismiss listener sets resize back.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
}
