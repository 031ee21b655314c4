package com.meizu.assistant.ui.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.meizu.assistant.service.module.TodoData;
import com.meizu.assistant.tools.FileUtil;
import com.meizu.assistant.ui.module.NoteTodoJson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NoteTodoDao {

    /**
     * Runs two separate queries, so the unfinished items are always listed before the finished
     * ones. Each group keeps the provider's own order, because no sort order is passed.
     */
    public static List<TodoData> getAllTodos(final Context context) {
        final List<TodoData> list = new ArrayList<>();
        list.addAll(queryTodos(context, false));
        list.addAll(queryTodos(context, true));

        return list;
    }

    private static List<TodoData> queryTodos(final Context context, boolean finished) {
        Cursor cursor = null;
        final List<TodoData> list = new ArrayList<>();

        // Builds a clause such as "guuid is 'inbuilt_todo_on' and deleted = 0" for unfinished
        // items, or uses 'inbuilt_todo_off' for finished ones. Rows marked deleted are left out of
        // both.
        String selection = String.format(Locale.US, "guuid is '%s' and %s = 0", !finished ? "inbuilt_todo_on" : "inbuilt_todo_off", "deleted");

        try {
            // The projection order is fixed, because cursorToTodo reads columns by index: 0 _id, 1
            // uuid, 2 title, 3 create_time, 4 modified, 5 top, 6 note, 7 sync_data1.
            cursor = context.getContentResolver().query(
                Uri.parse("content://com.meizu.notepaper.NotePaper/joinnotes"),
                new String[] {"_id", "uuid", "title", "create_time", "modified", "top",
                    "note", "sync_data1"},
                selection,
                null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    TodoData data = cursorToTodo(cursor, finished);
                    if (data != null) {
                        list.add(data);
                    }
                }
            }
        } catch (Exception e) {
            Log.w("NoteTodoDao", "getTodo:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    @SuppressLint("SdCardPath")
    private static TodoData cursorToTodo(Cursor cursor, boolean finished) {
        TodoData data = new TodoData();

        data._id = cursor.getLong(0);
        data.status = finished ? 1 : 0;
        data.uuid = cursor.getString(1);
        data.text = cursor.getString(2);
        data.createTime = cursor.getLong(3);
        data.modifyTime = cursor.getLong(4);
        int top = cursor.getInt(5);
        if (top != 0) {
            data.topTime = data.modifyTime;
        }
        String noteData = cursor.getString(6);
        String remindData = cursor.getString(7);
        NoteTodoJson.Note note = null;
        NoteTodoJson.Note record = null;
        if (!TextUtils.isEmpty(noteData)) {
            try {
                // The note column holds a JSON array. Only the first text entry (state 0) and the
                // first recording entry (state 4) are kept, and later ones of the same state are
                // ignored.
                List<NoteTodoJson.Note> notes = JSON.parseArray(noteData, NoteTodoJson.Note.class);
                if (notes != null && notes.size() > 0) {
                    for (NoteTodoJson.Note n : notes) {
                        // state 0 为文字，state 4 为录音
                        if (n.state == 0) {
                            if (note == null) {
                                note = n;
                            }
                        } else if (n.state == 4) {
                            if (record == null) {
                                record = n;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.w("NoteTodoDao", "parseArray:" + e.getMessage());
            }
        }

        NoteTodoJson.Remind remind = null;
        if (!TextUtils.isEmpty(remindData)) {
            try {
                remind = JSON.parseObject(remindData, NoteTodoJson.Remind.class);
                // Only reminders of type 1 are used. Any other type is dropped, so remindTime
                // keeps its default value.
                if (remind.type != 1) {
                    remind = null;
                }
            } catch (Exception e) {
                Log.w("NoteTodoDao", "parseObject:" + e.getMessage());
            }
        }

        // A non-empty first text entry replaces the title as the shown text.
        if (note != null && !TextUtils.isEmpty(note.text)) {
            data.text = note.text;
        }

        if (record != null && !TextUtils.isEmpty(record.name)) {
            // Example: uuid "u1" with recording "a.amr" is copied from
            // .../com.meizu.notepaper/files/u1/a.amr to .../com.meizu.assistant/files/u1/a.amr.
            File src = new File("/sdcard/Android/data/com.meizu.notepaper/files/" + data.uuid + "/" + record.name);
            File dst = new File("/sdcard/Android/data/com.meizu.assistant/files/" + data.uuid + "/" + record.name);
            //noinspection ResultOfMethodCallIgnored
            dst.getParentFile().mkdirs();
            if (FileUtil.copyFile(src.getAbsolutePath(), dst.getAbsolutePath())) {
                data.record = dst.getAbsolutePath();
            }
        }

        if (remind != null) {
            data.remindTime = remind.time;
        }

        return data;
    }

}
