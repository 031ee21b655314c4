package com.meizu.assistant.service.module;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.api.DbUris.TodoUris;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.StringUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.syncsdk.model.SyncStatus;
import com.meizu.syncsdk.storage.SqlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.functions.Func1;

public class TodoDao {
    /**
     * Column order is relied on by position: queryTodos and getTodo read index 0 as _id through
     * index 8 as status.
     */
    public static final String[] PROJECTION = {
        "_id",
        "uuid",
        "text",
        "record",
        "createTime",
        "modifyTime",
        "topTime",
        "remindTime",
        "status"
    };
    private static final String TAG = "TodoDao";

    public static ArrayList<TodoData> queryPending(Context context, int top)
    {
        String str = "status=?";
        String [] strArgs = {String.valueOf(0)};
        return queryTodos(context, str, strArgs, top);
    }

    /**
     * The time is concatenated into the SQL, not bound, which is possible because it is a long;
     * only pending rows whose remindTime is strictly later are returned, capped at 1000.
     */
    public static ArrayList<TodoData> queryRemindedAfter(Context context, long time)
    {
        String str = (new StringBuilder()).append("status=? AND ")
                .append("remindTime>").append(time).toString();
        String [] strArgs = {
                String.valueOf(0)
        };
        return queryTodos(context, str, strArgs, 1000);
    }

    /**
     * Never returns null: on a missing cursor, no rows, or any exception it returns the list built
     * so far, possibly empty.
     */
    private static ArrayList<TodoData> queryTodos(
            Context context, String where, String whereArgs[], int top)
    {
        ArrayList<TodoData> todos = new ArrayList<TodoData>();
        Cursor cursor = null;
        try {
            // The LIMIT clause rides on the sort-order argument, so rows come back pinned first
            // (the latest topTime leads), then by most recent modifyTime; e.g. top=5 gives
            // "topTime DESC, modifyTime DESC LIMIT 5".
            cursor = context.getContentResolver().query(
                    TodoUris.uri, PROJECTION, where, whereArgs,
                    (new StringBuilder()).append("topTime DESC, modifyTime DESC LIMIT ").
                    append(top).toString());
            if(cursor != null && cursor.moveToFirst())
                do{
                    TodoData todo = new TodoData();
                    todo._id = cursor.getLong(0);
                    todo.uuid = cursor.getString(1);
                    todo.text = cursor.getString(2);
                    todo.record = cursor.getString(3);
                    todo.createTime = cursor.getLong(4);
                    todo.modifyTime = cursor.getLong(5);
                    todo.topTime = cursor.getLong(6);
                    todo.remindTime = cursor.getLong(7);
                    todo.status = cursor.getInt(8);
                    todos.add(todo);
                } while(cursor.moveToNext());
        } catch(Exception e){
            Log.w(TAG, "", e);
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return todos;
    }

    /**
     * Returns null when no row has this _id or the query fails.
     */
    public static TodoData getTodo(Context context, long id)
    {
        TodoData todoData = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    TodoUris.uri, PROJECTION, "_id=?",
                    new String[] {
                            String.valueOf(id)
                    }, null);
            if(cursor != null && cursor.moveToFirst())
            {
                TodoData todo = new TodoData();
                todo._id = cursor.getLong(0);
                todo.uuid = cursor.getString(1);
                todo.text = cursor.getString(2);
                todo.record = cursor.getString(3);
                todo.createTime = cursor.getLong(4);
                todo.modifyTime = cursor.getLong(5);
                todo.topTime = cursor.getLong(6);
                todo.remindTime = cursor.getLong(7);
                todo.status = cursor.getInt(8);
                todoData = todo;
            }
        } catch(Exception e){
            Log.w(TAG, "", e);
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return todoData;
    }

    public static void setStatus(Context context, final long todoId, boolean done)
    {
        if(todoId <= 0L)
            return;
        ContentValues values = new ContentValues();
        values.put("modifyTime", Long.valueOf(System.currentTimeMillis()));
        values.put("status", Integer.valueOf(done ? 1 : 0));
        try {
            context.getContentResolver().update(
                    TodoUris.uri, values, "_id=?",
                    new String[] {
                            String.valueOf(todoId)
                    });
        } catch(Exception e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Returns at once; setStatus runs on WorkerScheduler.io once subscribe() starts the chain. The
     * application context is captured so the background work holds no reference to the caller's
     * context.
     */
    public static void setStatusInBackground(
            Context context, final long todoId, final boolean done)
    {
        Observable.just(context.getApplicationContext()).
            map(new Func1<Context, Boolean>() {
                @Override
                public Boolean call(Context context) {
                    setStatus(context, todoId, done);
                    return Boolean.valueOf(true);
                }
            }).subscribeOn(WorkerScheduler.io).subscribe();
    }

    /**
     * Only the file name of recordPath is kept and placed under a folder named by uuid in the
     * app's external files dir; e.g. uuid "abc" and "/tmp/r1.amr" give
     * <externalFilesDir>/abc/r1.amr.
     */
    public static File getRecordFile(Context context, String uuid, String recordPath)
    {
        File srcFile = new File(recordPath);
        return new File(context.getExternalFilesDir(null), (new StringBuilder()).
                append(uuid).append("/").append(srcFile.getName()).toString());
    }

    private static void saveTodo(Context context, long todoId, String text, String recordPath,
                                 boolean fromVoice){
        TodoData todo = todoId <= 0L ? null : getTodo(context, todoId);
        boolean hasData = todo != null && todo._id == todoId;
        long createTime;
        String uuid;
        if(hasData)
            uuid = todo.uuid;
        else
            uuid = UUID.randomUUID().toString();
        String textResult;
        if(TextUtils.isEmpty(recordPath)){
            textResult = null;
        } else {
            // Move the recording into the todo's own folder
            File srcFile = new File(recordPath);
            File record = getRecordFile(context, uuid, recordPath);
            // mkdirs is needed because renameTo does not create the uuid folder.
            if(!record.getParentFile().exists())
                record.getParentFile().mkdirs();
            textResult = null;
            // If the move fails (renameTo returns false, for example across filesystems), the
            // record column is stored as "" and the source file is left where it was.
            if(srcFile.renameTo(record))
                textResult = record.toString();
        }
        ContentValues values = new ContentValues();
        createTime = System.currentTimeMillis();
        // A remindTime of 0 is treated below as "text held no time"; any nonzero result is stored
        // as the reminder.
        long remindTime = StringUtil.parseTime(text).timeMillis;
        values.put("uuid", uuid);
        values.put("text", text == null ? "" : text);
        values.put("record", textResult == null ? "" : textResult);
        values.put("createTime", Long.valueOf(createTime));
        values.put("modifyTime", Long.valueOf(createTime));
        values.put("status", Integer.valueOf(0));
        values.put("remindTime", Long.valueOf(remindTime));
        try {
            if(hasData)
                context.getContentResolver().update(TodoUris.uri, values, "_id=?",
                        new String[] {
                                String.valueOf(todoId)
                        });
            else
                context.getContentResolver().insert(TodoUris.uri, values);
        } catch(Exception e) {
            Log.w(TAG, "", e);
        }
        // Analytics only fire for voice-originated saves. The value depends on whether a recording
        // was moved and whether a time was parsed; e.g. a moved recording with a nonzero
        // remindTime reports "btn_new_voice_schedule_has_time".
        if(fromVoice){
            String event = "click_card_note";
            String fromPage = "page_personal_assistant";
            String key = "button_name";
            String value;

            if(textResult != null)
                value = remindTime != 0L ? "btn_new_voice_schedule_has_time" :
                        "btn_new_voice_schedule_no_time";
            else
                value = remindTime != 0L ? "btn_new_text_schedule_has_time" :
                        "btn_new_text_schedule_no_time";
            UsageStatics usageStatics = UsageStatics.getInstance();
            usageStatics.onEventWithProperty(
                    event, fromPage, key, value);
        }
    }

    public static void saveTodoInBackground(
            Context context, final String text, final String record, final boolean fromVoice)
    {
        Observable.just(context.getApplicationContext()).
            map(new Func1<Context, Boolean>() {
                @Override
                public Boolean call(Context context) {
                    saveTodo(context, -1L, text, record, fromVoice);
                    return Boolean.valueOf(true);
                }
            }).subscribeOn(WorkerScheduler.io).subscribe();
    }

    public static void deleteDoneTodos(Context context)
    {
        Observable.just(context.getApplicationContext()).
            map(new Func1<Context, Boolean>() {
                @Override
                public Boolean call(Context context) {
                    // Files must go first: their paths are read from the done rows, which the
                    // delete below removes.
                    deleteDoneAudioFiles(context);
                    context.getContentResolver().delete(TodoUris.uri, "status=?",
                            new String[] {
                                    String.valueOf(1)
                            });
                    return Boolean.valueOf(true);
                }
            }).subscribeOn(WorkerScheduler.io).subscribe();
    }

    /**
     * Collects every non-empty record path of done (status 1) rows, then deletes those files.
     * Deletion sits in finally, after the cursor is closed, so paths gathered before a mid-loop
     * exception are still removed.
     */
    private static void deleteDoneAudioFiles(Context context){
        List<String> filePaths = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = context.getApplicationContext().getContentResolver().query(TodoUris.uri,
                    new String[] {
                            "uuid", "record"
                    },
                    "status=?", new String[] {
                            String.valueOf(1)
                    }, null);
            int count;
            if (cursor != null)
                count = cursor.getCount();
            else
                count = 0;

            for (int i = 0; i < count; i++)
            {
                // The cursor starts before the first row, so the first moveToNext lands on row 0
                // and count steps cover every row.
                cursor.moveToNext();
                String filePath = cursor.getString(cursor.getColumnIndex("record"));
                if(!TextUtils.isEmpty(filePath))
                    filePaths.add(filePath);
            }
        }
        catch(Exception exception)
        {
            Log.w(TAG, (new StringBuilder()).append("deleteAllDoneAudioFile exception:")
                    .append(exception.getMessage()).toString());
        } finally{
            if(cursor != null)
                cursor.close();

            try {
                for (String filePath : filePaths) {
                    deleteRecordFile(filePath);
                }
            } catch(Exception ex) {
                Log.w(TAG, (new StringBuilder()).append("deleteAllDoneAudioFile exception1:").
                        append(ex.getMessage()).toString());
            }
        }
    }

    /**
     * Returns true only if at least one row was deleted; null or empty ids return false without
     * touching files or rows.
     */
    public static boolean deleteByIds(Context context, long[] todoIds) {
        if(todoIds != null && todoIds.length > 0) {
            // Recording files are removed before the rows, because afterwards their paths could no
            // longer be looked up.
            deleteAudioFilesByIds(context, todoIds);
            // Ids are longs, so joining them unquoted into an IN list is valid SQL; e.g. {3,5}
            // gives "_id IN (3,5)".
            String selection = "_id IN (" +
                    ArrayUtil.joinLongs(todoIds, null, null, ",") + ")";
            int i = 0;
            try {
                i = context.getContentResolver().delete(TodoUris.uri, selection, null);
            } catch(Exception e) {
                Log.w(TAG, "", e);
                i = 0;
            }
            return i > 0;
        } else {
            return false;
        }
    }

    /**
     * Applies caller-supplied columns to one row and returns whether any row changed; null or
     * empty values return false. The caller's ContentValues may be modified in place.
     */
    public static boolean updateTodo(Context context, ContentValues values, long todoId)
    {
        if(values != null && values.size() > 0){
            // Explicit nulls for text or record become "", matching the other writers, which never
            // store null in these columns.
            if(values.containsKey("text") && (values.getAsString("text") == null))
                values.put("text", "");
            if(values.containsKey("record") && (values.getAsString("record") == null))
                values.put("record", "");
            int i = 0;
            try {
                i = context.getContentResolver().update(TodoUris.uri, values, "_id=?",
                        new String[] {
                                String.valueOf(todoId)
                        });
            } catch(Exception exception) {
                Log.w(TAG, "", exception);
                i = 0;
            }
            return i > 0;
        } else {
            return false;
        }
    }

    public static boolean setTop(ContentResolver resolver, long id, boolean top)
    {
        ContentValues values = new ContentValues();
        long topTime = top ? System.currentTimeMillis() : 0L;
        values.put("topTime", Long.valueOf(topTime));
        int i = 0;
        try {
            i = resolver.update(TodoUris.uri, values,
                    "_id=?", new String[] {
                            String.valueOf(id)
                    });
        } catch(Exception exception) {
            Log.w(TAG, "", exception);
            i = 0;
        }
        return i > 0;
    }

    /**
     * Counts how many of the given ids are pinned (topTime > 0); e.g. ids {3,5,7} with only 5
     * pinned gives 1. A repeated id matches its row once, so it is counted once. Errors yield 0.
     */
    public static int countTopped(ContentResolver resolver, long todoIds[])
    {
        if(todoIds == null || todoIds.length <= 0)
            return 0;
        int count = 0;
        Cursor cursor = null;
        try {
            String where = (new StringBuilder()).append((new StringBuilder()).
                    append("topTime").append(">0 AND ").toString()).append("_id IN (").
                    append(ArrayUtil.joinLongs(todoIds, null, null, ",")).
                    append(")").toString();
            cursor = resolver.query(
                    TodoUris.uri, new String[] {
                            "_id"
                    }, where, null, null);
            count = cursor != null ? cursor.getCount() : 0;
        } catch(Exception exception) {
            Log.w(TAG, "", exception);
            count = 0;
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return count;
    }

    public static void insertMissingTodos(ContentResolver resolver, List<TodoData> todos){
        if(todos == null || todos.size() <= 0)
            return;
        for(TodoData todo : todos) {
            Cursor cursor = null;
            try {
                // Skip todos whose uuid is already stored
                cursor = resolver.query(TodoUris.uri, new String[] {
                        "_id"
                }, "uuid=?", new String[] {
                        todo.uuid
                }, null);
                if(cursor != null && cursor.getCount() > 0) {
                    continue;
                }
            } catch(Exception exception){
                Log.w(TAG, (new StringBuilder()).
                        append("insertNotePaperTodo:").append(exception.getMessage()).toString());
            } finally{
                if(cursor != null)
                    cursor.close();
            }
            // Unlike saveTodo, the incoming timestamps, remindTime and topTime are copied as they
            // are rather than reset to now.
            ContentValues values = new ContentValues();
            values.put("uuid", todo.uuid);
            values.put("text", todo.text == null ? "" : todo.text);
            values.put("record", todo.record == null ? "" : todo.record);
            values.put("createTime", Long.valueOf(todo.createTime));
            values.put("modifyTime", Long.valueOf(todo.modifyTime));
            values.put("status", Integer.valueOf(0));
            values.put("remindTime", Long.valueOf(todo.remindTime));
            values.put("topTime", Long.valueOf(todo.topTime));
            values.put("status", Integer.valueOf(todo.status));
            try {
                resolver.insert(TodoUris.uri, values);
            } catch(Exception exception) {
                Log.w(TAG, (new StringBuilder()).
                        append("insertNotePaperTodo:").append(exception.getMessage()).toString());
            }
        }
    }

    /**
     * The row's record column is blanked by uuid first; the file at recordPath is deleted even if
     * that update failed.
     */
    public static void clearRecord(Context context, String uuid, String recordPath)
    {
        try {
            ContentValues values = new ContentValues();
            values.put("record", "");
            context.getContentResolver().update(TodoUris.uri, values, "uuid=?",
                    new String[] {
                            uuid
                    });
        } catch(Exception exception) {
            Log.w(TAG, "", exception);
        }
        deleteRecordFile(recordPath);
    }

    /**
     * Any exception, including one from a null path, is logged and swallowed, so callers looping
     * over paths keep going.
     */
    private static void deleteRecordFile(String filePath){
        try {
            File file = new File(filePath);
            if(file.exists())
                file.delete();
        } catch(Exception e) {
            Log.w(TAG, (new StringBuilder()).
                    append("deleteRecordFile exception:").append(e.getMessage()).toString());
        }
    }

    /**
     * Same collect-then-delete pattern as deleteDoneAudioFiles, but the rows are picked by id; the
     * caller must still hold the rows when this runs.
     */
    private static void deleteAudioFilesByIds(Context context, long todoIds[]){
        List<String> filePaths = new ArrayList<String>();
        Cursor cursor = null;
        int count;
        try {
            String where = (new StringBuilder()).append("_id IN (").append(ArrayUtil.joinLongs(
                    todoIds, null, null, ",")).append(")").toString();
            cursor = context.getApplicationContext().getContentResolver().query(
                    TodoUris.uri, new String[] {
                            "record"
                    }, where, null, null);
            if(cursor != null)
                count = cursor.getCount();
            else
                count = 0;

            for(int i = 0; i < count; i++){
                cursor.moveToNext();
                String filePath = cursor.getString(cursor.getColumnIndex("record"));
                if(!TextUtils.isEmpty(filePath))
                    filePaths.add(filePath);
            }
        } catch(Exception exception) {
            Log.w(TAG, (new StringBuilder()).
                    append("deleteAudioFileByIds exception:").append(exception.getMessage()).toString());
        } finally{
            if(cursor != null)
                cursor.close();

            try {
                for (String filePath : filePaths) {
                    deleteRecordFile(filePath);
                }
            } catch(Exception ex) {
                Log.w(TAG, (new StringBuilder()).append("deleteAudioFileByIds exception1:")
                        .append(ex.getMessage()).toString());
            }
        }
    }

    /**
     * Only the files are deleted: rows are not touched and their record column keeps the old path.
     * With isDelete true, rows in any of the four listed sync states qualify; with false, only
     * SYNC rows do.
     */
    public static void deleteSyncedAudioFiles(Context context, boolean isDelete){

        List<String> filePaths = new ArrayList<String>();
        Cursor cursor = null;
        int count;
        try {
            // Sync status values are placed straight into the SQL, one as an IN list built by
            // SqlUtils and the other by concatenation, so no selection args are passed.
            String selection = isDelete?
                    ("sync_status in "+ SqlUtils.toSqlInList(Arrays.asList(
                        SyncStatus.DELETE.value(),
                        SyncStatus.UPDATE.value(),
                        SyncStatus.SYNC.value(),
                        SyncStatus.NEW.value()))):
                    ("sync_status="+SyncStatus.SYNC.value());
            cursor = context.getContentResolver().query(
                    TodoUris.uri, new String[] {
                            "uuid", "record"
                    }, selection, null, null);
            if(cursor != null)
                count = cursor.getCount();
            else
                count = 0;

            for(int i = 0; i < count; i++){
                cursor.moveToNext();
                String filePath = cursor.getString(cursor.getColumnIndex("record"));
                if(!TextUtils.isEmpty(filePath))
                    filePaths.add(filePath);
            }
        } catch(Exception exception) {
            Log.w(TAG, (new StringBuilder()).
                    append("query exception:").append(exception.getMessage()).toString());
        } finally{
            if(cursor != null)
                cursor.close();

            try {
                for (String filePath : filePaths) {
                    deleteRecordFile(filePath);
                }
            } catch(Exception ex) {
                Log.w(TAG, (new StringBuilder()).append("delete exception:")
                        .append(ex.getMessage()).toString());
            }
        }
    }
}
