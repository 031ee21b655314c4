/*
 * Shows every stored express (parcel tracking) card in a scrolling list, lets the user edit a
 * short remark per card, and lets them soft-delete several cards at once through a multi-select
 * action mode. Loading runs off the main thread and lands in showExpresses, which swaps between
 * the list and an empty view. One content observer watches two express data URIs and reloads the
 * list on any change, so the delete and remark paths only write data and never edit the adapter
 * directly. Action-mode state lives in actionMode and removeMenuItem, which are non-null only
 * while selection is active; updateListPadding and onDestroy read them.
 */
package com.meizu.assistant.ui.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.api.settings.ExpressSetting;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.tools.ScrollHelper;
import com.meizu.assistant.ui.adapter.ExpressListAdapter;
import com.meizu.assistant.ui.module.ExpressCard;
import com.meizu.assistant.ui.util.ExpressUtil;
import com.meizu.textinputlayout.TextInputLayout;

import flyme.support.v7.app.AlertDialog;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MultiChoiceView;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;
import flyme.support.v7.widget.TwoStateTextView;

import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Receives row taps from the recycler view (opening the detail screen) and remark taps from the
 * adapter (opening the remark dialog).
 */
public class ExpressListActivity extends BaseActivity
        implements ExpressListAdapter.ExpressClickListener,
        MzRecyclerView.OnItemClickListener{

    private MzRecyclerView listView;
    private ExpressListAdapter adapter;
    private TextView emptyView;

    private MultiChoiceView multiChoiceView;
    private TwoStateTextView selectAllView;
    private ActionMode actionMode;
    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode, so the null checks in the
     * check callbacks skip it whenever no action mode is open.
     */
    private MenuItem removeMenuItem;
    private AlertDialog removeDialog;
    private AlertDialog remarkDialog;

    /**
     * Drives the selection bar: the title shows the checked count, the remove item is enabled only
     * when at least one row is checked, and closing the mode clears every check.
     */
    private final MzRecyclerView.MultiChoiceModeListener multiChoiceListener = new MzRecyclerView.MultiChoiceModeListener() {
        @Override
        public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
            actionMode = mode;
            multiChoiceView = new MultiChoiceView(ExpressListActivity.this);
            selectAllView = (TwoStateTextView) multiChoiceView.getSelectAllView();

            multiChoiceView.setOnCloseItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mode.finish();
                }
            });
            // The total is read once, when the mode starts, from the adapter's current item count.
            selectAllView.setTotalCount(adapter.getItemCount());
            multiChoiceView.setOnSelectAllItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int itemCount = adapter.getItemCount();
                    int checkedCount = listView.getCheckedItemCount();
                    String title;
                    // Select-all toggles. With 5 items and 3 checked it checks all and titles with
                    // 5; with 5 of 5 checked it unchecks all and the count drops to 0.
                    if (itemCount == checkedCount) {
                        listView.unCheckedAll();
                        title = getResources().getString(R.string.mz_action_bar_multi_choice_title, 0);
                    } else {
                        listView.checkedAll();
                        title = getResources().getString(R.string.mz_action_bar_multi_choice_title, itemCount);
                    }
                    // The count is re-read after the toggle rather than derived, so the title,
                    // counter and remove item match what the list really holds.
                    checkedCount = listView.getCheckedItemCount();
                    selectAllView.setSelectedCount(checkedCount);
                    if (checkedCount == 0) {
                        multiChoiceView.setTitle(getString(R.string.activity_express_select));
                    } else {
                        multiChoiceView.setTitle(title);
                    }
                    if (removeMenuItem != null) {
                        removeMenuItem.setEnabled(checkedCount != 0);
                    }
                    // Redraws rows so their check state appears after the bulk change.
                    adapter.notifyDataSetChanged();
                }
            });
            mode.setCustomView(multiChoiceView);
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.activity_multi_selection, menu);
            removeMenuItem = menu.findItem(R.id.remove);
            int checkedCount = listView.getCheckedItemCount();
            removeMenuItem.setEnabled(checkedCount != 0);
            // Rows are redrawn so they switch into their selectable look, and bottom padding is
            // added for the action bar.
            adapter.notifyDataSetChanged();
            updateListPadding();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The mode is shown only while the inflated menu has something visible.
            return menu.hasVisibleItems();
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.remove) {
                // The ids are captured now, before the dialog opens, so the dialog acts on the
                // selection as it stood at the tap.
                long[] ids = listView.getCheckedItemIds();
                showRemoveDialog(ids);
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Both calls clear selection state; the null assignments that follow also make
            // updateListPadding drop the padding and stop onDestroy and removeSelected from
            // finishing the mode a second time.
            listView.clearChoices();
            listView.unCheckedAll();
            adapter.notifyDataSetChanged();
            removeMenuItem = null;
            actionMode = null;
            updateListPadding();
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position,
                                              long id, boolean checked) {
            int checkedCount = listView.getCheckedItemCount();
            selectAllView.setSelectedCount(checkedCount);
            String title;
            if (checkedCount == 0) {
                multiChoiceView.setTitle(getString(R.string.activity_express_select));
            } else {
                title = getResources().getString(R.string.mz_action_bar_multi_choice_title, checkedCount);
                multiChoiceView.setTitle(title);
            }
            if (removeMenuItem != null) {
                removeMenuItem.setEnabled(checkedCount != 0);
            }
        }
    };

    /**
     * The data changed observer.
     * Reloads the express list when the express data changes.
     */
    private final ContentObserver dataObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            loadExpresses();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_list);
        setActionBarTitle(R.string.card_express_mail_more);
        listView = (MzRecyclerView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        listView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        // Multi-choice selection depends on this mode together with the listener set on the next
        // line.
        listView.setChoiceMode(4);
        listView.setMultiChoiceModeListener(multiChoiceListener);
        listView.setEnableDragSelection(true);

        //滚动的时候更新头部的分隔线
        ScrollHelper.attachRecyclerPositionVisibility(findViewById(R.id.overScrollLayout), listView,
                 findViewById(R.id.top_line),0,-getResources().getDimensionPixelOffset(R.dimen.list_activity_top_space));

        adapter = new ExpressListAdapter(this, listView);
        adapter.setClickListener(this);
        listView.setAdapter(adapter);
        emptyView = (TextView) findViewById(R.id.emptyView);
        emptyView.setVisibility(View.GONE);

        // Registered with descendants included; the single unregister in onDestroy removes both
        // registrations because they share one observer.
        getContentResolver().registerContentObserver(DbUris.ServerExpressUris.uri, true, dataObserver);
        //监听服务器数据和手机数据的更新
        getContentResolver().registerContentObserver(DbUris.ExpressPhoneUris.uri, true, dataObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made while the screen was hidden, on top of
        // the observer-driven reloads.
        loadExpresses();
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id) {
        ExpressCard expressCard = adapter.getItem(position);
        // Any failure while building or starting the detail intent is logged and swallowed, so a
        // bad card cannot crash the list.
        try {
            startActivity(ExpressUtil.buildExpressIntent(this, expressCard, false));
        }catch (Exception e){
            Log.w("ExpressListActivity","jumpToExpressDetail exception:"+e.getMessage());
        }
    }

    @Override
    public void onExpressClick(long id, String remark) {
        showRemarkDialog(id, remark);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onPageStop in onStop so each visible stretch is reported as one page
        // session.
        UsageStatics.getInstance().onPageStart("page_express_list");
    }

    @Override
    protected void onStop() {
        super.onStop();
        UsageStatics.getInstance().onPageStop("page_express_list");
    }

    @Override
    protected void onDestroy() {
        // Open dialogs are dismissed before the activity goes away, and the action mode is
        // finished so its listener resets its state.
        if (removeDialog != null && removeDialog.isShowing()) {
            removeDialog.dismiss();
            removeDialog = null;
        }
        if (remarkDialog != null && remarkDialog.isShowing()) {
            remarkDialog.dismiss();
            remarkDialog = null;
        }
        if (actionMode != null) {
            actionMode.finish();
        }
        getContentResolver().unregisterContentObserver(dataObserver);
        super.onDestroy();
    }

    /**
     * Opens a dialog to edit one card's remark, capped at 15 characters, and saves it only when
     * the text actually differs.
     */
    private void showRemarkDialog(final long id, final String remark) {
        View remarkView = LayoutInflater.from(ExpressListActivity.this).inflate(R.layout.express_remark_dialog, null);
        final EditText text = (EditText) remarkView.findViewById(R.id.input);
        final TextInputLayout inputLayout = (TextInputLayout) remarkView.findViewById(R.id.edit_layout);
        inputLayout.setLabelEnable(false);
        // The text is set before the watcher is attached, so this initial setText does not run
        // afterTextChanged, which reads remarkDialog before it is built.
        text.setText(remark);
        if (!TextUtils.isEmpty(remark)) {
            // Places the cursor after the existing remark so typing appends to it.
            text.setSelection(remark.length());
        }
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable != null ? editable.toString() : "";
                // Over 15 characters the error shows a count such as 16/15 and OK is disabled; at
                // 15 or fewer the error is cleared and OK is enabled again.
                if (text.length() > 15) {
                    inputLayout.setErrorEnabled(false);
                    inputLayout.setError(text.length() + "/15");
                    remarkDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    inputLayout.setErrorEnabled(false);
                    inputLayout.setError("");
                    remarkDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });

        remarkDialog = new AlertDialog.Builder(ExpressListActivity.this)
                .setTitle(R.string.express_dialog_title).setView(remarkView)
                .setPositiveButton(R.string.mc_pm_dlg_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A missing Editable is treated as an empty remark.
                        String remarkString = text.getText() != null ? text.getText().toString() : "";
                        // An unchanged remark skips the write, which also avoids a needless
                        // data-change notification and reload.
                        if (TextUtils.equals(remark, remarkString)) {
                            return;
                        }
                        ExpressSetting.saveExpressRemark(getApplicationContext(), remarkString, id);
                    }
                }).setNegativeButton(R.string.mc_pm_dlg_cancel, null).show();

        // Recorded each time the remark dialog is opened, whether or not anything is saved.
        UsageStatics.getInstance().onEventWithProperty("click_card_express", "page_express_list",
                "button_name", "btn_remark");
    }

    private void showRemoveDialog(final long[] ids){
        // The single item's label carries the number of rows checked at the moment the dialog
        // opens.
        String[] removeFlag = {getString(R.string.remove_express_number, listView.getCheckedItemCount())};
        ColorStateList[] allColorStateList = {getResources().getColorStateList(R.color.mz_alert_showat_bottom_red)
                , getResources().getColorStateList(R.color.mz_alert_showat_bottom_blue)};

        removeDialog = new AlertDialog.Builder(ExpressListActivity.this)
                .setItems(removeFlag, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing the item removes the selected cards.
                        if (which == 0) {
                            removeSelected(ids);
                        } else if (which == 1) {
                            dialog.dismiss();
                        }
                    }
                }, true, allColorStateList)
                .create();
        removeDialog.show();
    }

    /**
     * Marks the cards deleted, then closes selection mode; the rows leave the list only after a
     * later reload.
     */
    private void removeSelected(long[] cardIds) {
        markExpressDeleted(cardIds);//在数据库中标记删除
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    private void markExpressDeleted(final long[] ids){
        // An empty id array returns early, since it would otherwise produce an empty IN () clause.
        if (ids == null || ids.length <=0){
            return;
        }
        // The application context is captured so the background task does not hold on to the
        // activity.
        final Context context = getApplicationContext();
        RxJavaUtil.postRunOnIOThread(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                ContentValues contentValues = new ContentValues();
                // Deletion is a flag update on the rows, not a row delete.
                contentValues.put("isDeleted", "1");
                // For ids {3, 7, 9} the clause becomes _id IN (3,7,9), a comma-joined list of
                // numeric ids.
                String command = "_id IN (" + ArrayUtil.joinLongs(ids, null, null, ",") + ")";
                int deletedCount = context.getContentResolver().update(DbUris.ServerExpressUris.uri, contentValues, command, null);
                // The delete event is recorded only when at least one row was updated.
                if (deletedCount > 0) {
                    //只有成功才统计
                    UsageStatics.getInstance().onEventWithProperty("click_card_express", "page_express_list",
                            "button_name", "btn_delete");
                }
            }
        });
    }

    /**
     * While selection mode is open, the list gets bottom padding equal to the split action bar
     * height so the last rows can scroll clear of the bar; otherwise the padding is zero.
     */
    private void updateListPadding() {
        int padding = (actionMode != null)
                ? getResources().getDimensionPixelSize(R.dimen.mz_action_bar_default_height_appcompat_split)
                : 0;
        listView.setPadding(0, 0, 0, padding);
    }

    /**
     * Queries the cards on a background thread and hands the result to showExpresses on the main
     * thread; Integer.MAX_VALUE sets no practical cap on the count.
     */
    private void loadExpresses() {
        RxJavaUtil.postRunOnSingleObserveOnMain(new Func1<Integer, List<ExpressCard>>() {
            @Override
            public List<ExpressCard> call(Integer integer) {
                return ExpressUtil.queryExpressCards(getApplicationContext(), "", Integer.MAX_VALUE);
            }
        }, new Action1<List<ExpressCard>>() {
            @Override
            public void call(List<ExpressCard> expressCards) {
                showExpresses(expressCards);
            }
        });
    }

    private void showExpresses(List<ExpressCard> expressCards) {
        // A null or empty result hides the list but leaves the adapter's old items in place, and
        // INVISIBLE keeps the list's layout space.
        if (expressCards == null || expressCards.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            // Only a non-empty result replaces the adapter's items.
            adapter.setItems(expressCards);
        }
    }
}
