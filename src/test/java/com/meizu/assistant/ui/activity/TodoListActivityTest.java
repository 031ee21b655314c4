package com.meizu.assistant.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.meizu.assistant.R;
import com.meizu.assistant.api.DbUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TodoListActivityTest {

    private static int countTodos(Context context, String text) {
        try (Cursor c = context.getContentResolver().query(DbUris.TodoUris.uri, new String[]{"_id"},
                "text=?", new String[]{text}, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    private static int waitForTodos(Context context, String text) throws InterruptedException {
        int n = 0;
        for (int i = 0; i < 50 && n == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            n = countTodos(context, text);
        }
        return n;
    }

    /** The add panel of the todo list saves the typed text as a new todo. */
    @Test
    public void addingFromTheListSavesTheTodo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = ActivityJump.createTodoListIntent(app, false);
        TodoListActivity activity = Robolectric.buildActivity(TodoListActivity.class, intent).setup().get();

        activity.findViewById(R.id.add).performClick();
        ((EditText) activity.findViewById(R.id.remarkBtn)).setText("buy milk");
        activity.findViewById(R.id.done).performClick();

        assertEquals(1, waitForTodos(app, "buy milk"));
    }

    /** The new-todo dialog refuses empty text: done saves nothing and the dialog closes. */
    @Test
    public void emptyNewTodoIsNotSaved() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NewTodoActivity activity = Robolectric.buildActivity(NewTodoActivity.class).setup().get();

        ShadowDialog.getLatestDialog().findViewById(R.id.done).performClick();
        Thread.sleep(500);

        try (Cursor c = app.getContentResolver().query(DbUris.TodoUris.uri, new String[]{"_id"}, null, null, null)) {
            assertEquals(0, c == null ? 0 : c.getCount());
        }
        assertTrue(activity.isFinishing());
    }
}
