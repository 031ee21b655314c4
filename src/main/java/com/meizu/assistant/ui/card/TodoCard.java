package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.remote.ClickParam;
import com.meizu.assistant.remote.PopupMenuParams;
import com.meizu.assistant.service.module.TodoData;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.activity.NewTodoActivity;
import com.meizu.assistant.ui.service.TodoCheckService;
import com.meizu.assistant.ui.service.TodoVoiceService;
import com.meizu.assistant.ui.util.PendingIntentUtil;
import com.meizu.assistant.ui.util.RemoteViewsCardUtil;
import com.meizu.assistant.ui.card2.VoiceManager;

import java.util.List;

public class TodoCard {

    /**
     * Six parallel view-id tables with one slot per row: index i in every table addresses the same
     * row. All of them must keep the same length and order as the six-iteration loop in
     * createTodoView.
     */
    private static final int[] itemLayoutIds = {R.id.card_item1, R.id.card_item2, R.id.card_item3, R.id.card_item4, R.id.card_item5, R.id.card_item6};
    /**
     * These are the same ids as itemLayoutIds, so the row container is both the view that is shown
     * or hidden and the view that opens the entry.
     */
    private static final int[] itemClickIds = {R.id.card_item1, R.id.card_item2, R.id.card_item3, R.id.card_item4, R.id.card_item5, R.id.card_item6};
    private static final int[] itemTextIds = {R.id.card_text1, R.id.card_text2, R.id.card_text3, R.id.card_text4, R.id.card_text5, R.id.card_text6};
    private static final int[] itemRecordIds = {R.id.card_record1, R.id.card_record2, R.id.card_record3, R.id.card_record4, R.id.card_record5, R.id.card_record6};
    private static final int[] itemCheckIds = {R.id.card_checkBox1, R.id.card_checkBox2, R.id.card_checkBox3, R.id.card_checkBox4, R.id.card_checkBox5, R.id.card_checkBox6};
    private static final int[] itemTopIds = {R.id.card_todo_top_1, R.id.card_todo_top_2, R.id.card_todo_top_3, R.id.card_todo_top_4, R.id.card_todo_top_5, R.id.card_todo_top_6};

    static RemoteViews createTodoView(Context context, List<TodoData> data) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.card_todo);
        RemoteViewsCardUtil.setPopupCardTitle(views, R.drawable.card_todo_icon, context.getResources().getString(R.string.card_settings_notepaper_title));
        bindHeader(context, views, data);
        // All six slots are visited even for a shorter list, so bindItem explicitly hides every
        // slot that has no entry.
        for (int i = 0; i < 6; i++) {
            bindItem(context, views, data, i);
        }
        return views;
    }

    /**
     * 绑定记事卡数字
     */
    private static void bindHeader(Context context, RemoteViews views, List<TodoData> data) {
        // 数据为空
        views.setViewVisibility(R.id.card_empty, data.size() <= 0 ? View.VISIBLE : View.GONE);
        // 超过6个笔记，显示"更多"
        views.setViewVisibility(R.id.card_more, data.size() > 6 ? View.VISIBLE : View.GONE);
        // With 8 entries, bindItem shows rows 0 to 4 and hides row 5, so the summary counts 8 - 5
        // = 3. With exactly 6 entries all rows fit and no summary appears.
        if (data.size() > 6) {
            views.setTextViewText(R.id.card_more,
                    context.getString(R.string.todo_more,
                            String.valueOf(data.size() - 5)));
        }
        // The click target is bound whatever the list size, even while the more row is gone.
        views.setOnClickPendingIntent(R.id.card_more, createMorePendingIntent(context));
        // 底部两按钮：新建记事，语音记事
        views.setOnClickPendingIntent(R.id.card_bottom_button_left, createNewTodoIntent(context));
        views.setTextViewText(R.id.card_bottom_button_left, context.getResources().getString(R.string.todo_new));
        // The voice button and its divider appear only when the voice manager reports support;
        // otherwise both are removed and the new-entry button stands alone.
        if (VoiceManager.getInstance(context).isSupported()) {
            views.setViewVisibility(R.id.card_bottom_div, View.VISIBLE);
            views.setViewVisibility(R.id.card_bottom_button_right, View.VISIBLE);
            views.setOnClickPendingIntent(R.id.card_bottom_button_right, createVoiceIntent(context));
            views.setTextViewText(R.id.card_bottom_button_right, context.getResources().getString(R.string.todo_voice));
        } else {
            views.setViewVisibility(R.id.card_bottom_div, View.GONE);
            views.setViewVisibility(R.id.card_bottom_button_right, View.GONE);
        }
    }

    /**
     * 创建"更多"按钮的PendingIntent
     */
    private static PendingIntent createMorePendingIntent(Context context) {
        Intent intent = ActivityJump.createTodoListIntent(context, false);
        CardCommon.addAppJumpInLauncher(intent);
        return PendingIntentUtil.getActivitySafelyChecked(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT, true);
    }

    /**
     * 创建"新建记事"按钮点击的PendingIntent
     */
    private static PendingIntent createNewTodoIntent(Context context) {
        ClickParam param = new ClickParam();
        param.setShowTodoDialog(true);
        param.setCollapseStatusBarType(2);
        Intent intent = new Intent();
        intent.setClass(context, NewTodoActivity.class);
        param.writeToIntent(intent);
        return PendingIntentUtil.getActivitySafely(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 创建"语音记事"按钮点击的PendingIntent
     */
    private static PendingIntent createVoiceIntent(Context context) {
        ClickParam param = new ClickParam();
        param.setShowTodoDialog(true);
        param.setCollapseStatusBarType(2);
        Intent intent = new Intent();
        intent.setClass(context, TodoVoiceService.class);
        param.writeToIntent(intent);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 绑定笔记的勾选框、内容、录音标记和置顶图标
     */
    private static void bindItem(Context context, RemoteViews views, List<TodoData> data, int index) {
        // 绑定记事的勾选框
        /*.-============*- 仅显示前5个todo，如果除了前5个todo还有，则只显示N条的汇总行 -*============-.*/
        if (index >= data.size() || (index >= 5 && data.size() > 6)) {
            // A slot is hidden when it has no entry, or when it is slot 5 and there are seven or
            // more entries, because that space goes to the more row. For example, with 7 entries
            // slot 5 is hidden even though an entry exists for it.
            views.setViewVisibility(itemLayoutIds[index], View.GONE);
        } else {
            views.setViewVisibility(itemLayoutIds[index], View.VISIBLE);
            // Every shown row starts with the unchecked icon; createItemView is the path that sets
            // the checked one.
            views.setImageViewResource(itemCheckIds[index], R.drawable.ic_card_check_off);
            // 绑定记事的内容
            TodoData td = data.get(index);
            views.setTextViewText(itemTextIds[index], stripLineBreaks(td.text));
            // 绑定记事录音标记
            if (!TextUtils.isEmpty(td.record)) {
                // The record marker shows only when the entry's record text is non-empty.
                views.setViewVisibility(itemRecordIds[index], View.VISIBLE);
            } else {
                views.setViewVisibility(itemRecordIds[index], View.GONE);
            }
            // 下面专门为打开记事绑定PendingIntent
            PendingIntent openNotePendingIntent = createOpenNoteIntent(context, td, index);
            views.setOnClickPendingIntent(itemClickIds[index], openNotePendingIntent);
            // 下面专门为勾选框绑定PendingIntent
            Intent checkIntent = new Intent();
            checkIntent.setClass(context, TodoCheckService.class);
            // The check target identifies the entry only through the "id" extra. Extras do not
            // count when PendingIntents are matched, so the row index used as request code below
            // is what keeps the six rows from sharing one target under FLAG_UPDATE_CURRENT.
            checkIntent.putExtra("id", td._id);
            CardCommon.createPersonalButtonStatics(context, checkIntent, "click_card_note", "btn_finish_schedule_card");
            PendingIntent.getService(context, 0, checkIntent, 0);
            views.setOnClickPendingIntent(itemCheckIds[index], PendingIntent.getService(context, index, checkIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            // 0 is the only topTime value that hides the top icon.
            if (td.topTime != 0) {
                views.setViewVisibility(itemTopIds[index], View.VISIBLE);
            } else {
                views.setViewVisibility(itemTopIds[index], View.GONE);
            }

        }
    }

    /**
     * Null or empty input is returned as is. Otherwise each '\n' and each '\r' becomes a space, so
     * "a\r\nb" becomes "a  b" with two spaces.
     */
    private static String stripLineBreaks(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return text.replace('\n', ' ').replace('\r', ' ');
    }

    /**
     * 创建"打开记事的点击"的PendingIntent
     */
    private static PendingIntent createOpenNoteIntent(Context context, TodoData td, int index) {
        Intent intent = ActivityJump.createTodoEditIntent(context, td._id, false);
        CardCommon.staticsClickButton(context, intent, "click_card_note", "btn_open_note");
        // Using the row index as request code gives each row its own PendingIntent, even when the
        // underlying intents compare equal.
        return PendingIntentUtil.getActivitySafely(context, index, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 创建单条记事的RemoteViews
     */
    static RemoteViews createItemView(Context context, TodoData data, int index, boolean isFinished) {
        // Builds a RemoteViews on the full card layout that sets only one row's text, click target
        // and check icon, leaving every other view untouched.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.card_todo);
        if (isFinished) {
            // A finished row gets its whole text tinted with black_25, and its open-entry click is
            // removed by passing a null PendingIntent.
            SpannableStringBuilder text = new SpannableStringBuilder();
            text.append(TodoCard.stripLineBreaks(data.text));
            text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black_25)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            views.setTextViewText(TodoCard.itemTextIds[index], text);
            views.setOnClickPendingIntent(TodoCard.itemClickIds[index], null);
        } else {
            views.setTextViewText(TodoCard.itemTextIds[index], TodoCard.stripLineBreaks(data.text));
            views.setOnClickPendingIntent(TodoCard.itemClickIds[index], TodoCard.createOpenNoteIntent(context, data, index));
        }
        views.setImageViewResource(TodoCard.itemCheckIds[index], isFinished ? R.drawable.ic_card_check_on : R.drawable.ic_card_check_off);
        return views;
    }

    public static PopupMenuParams createHistoryPopup(Context context) {
        PopupMenuParams info = CardCommon.buildPopupMenuInfo(context, R.id.card_popup_icon, R.layout.layout_popup_single_item,
                new int[]{
                        R.id.item1
                },
                new String[]{
                        context.getResources().getString(R.string.card_show_history)
                },
                null,
                TodoCardProvider.class.getName());
        return info;
    }
}
