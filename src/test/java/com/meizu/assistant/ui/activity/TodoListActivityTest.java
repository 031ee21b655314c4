package com.meizu.assistant.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.meizu.assistant.R;
import com.meizu.assistant.Waits;
import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.ui.view.TodoRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TodoListActivityTest {

    /**
     * Counts rows whose text equals the given string exactly; a null cursor counts as 0, and
     * try-with-resources closes the cursor on every path.
     */
    private static int countTodos(Context context, String text) {
        try (Cursor c = context.getContentResolver().query(DbUris.TodoUris.uri, new String[]{"_id"},
                "text=?", new String[]{text}, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    private static int waitForTodos(Context context, String text) throws InterruptedException {
        int n = 0;
        // At most LIMIT_MS / 100 rounds of 100 ms; it ends at the first non-zero count, and 0
        // comes back if nothing was saved in time.
        for (int i = 0; i < Waits.LIMIT_MS / 100 && n == 0; i++) {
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

    /**
     * Depth-first search returning the first ListView met, the given view included, or null; the
     * loop's instanceof test makes leaf views end at once.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row not laid out, so this is only called
     * for rows the list already shows.
     */
    private static CompoundButton box(TodoRecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(android.R.id.checkbox);
    }

    /** Two todos chosen by a long press and a tap are deleted from the action mode's Delete. */
    @Test
    public void twoChosenTodosAreDeleted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (String text : new String[]{"call mom", "pay rent"}) {
            ContentValues values = new ContentValues();
            values.put("text", text);
            values.put("status", 0);
            app.getContentResolver().insert(DbUris.TodoUris.uri, values);
        }
        TodoListActivity activity = Robolectric.buildActivity(TodoListActivity.class,
                ActivityJump.createTodoListIntent(app, false)).setup().get();
        TodoRecyclerView list = activity.findViewById(R.id.recyclerview);
        // Polls until both rows are laid out, idling 100 ms of looper clock each round so delayed
        // posts run too.
        for (int i = 0; i < Waits.LIMIT_MS / 100 && list.getChildCount() < 2; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // A long press on the first row starts choosing mode and marks that row, which the next
        // assertion checks along with the unchecked second row.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        // While choosing, each row's box shows whether it is chosen.
        assertTrue(box(list, 0).isShown() && box(list, 0).isChecked() && box(list, 1).isShown() && !box(list, 1).isChecked());
        long now = SystemClock.uptimeMillis();
        // The second row gets a real down and up pair 50 ms apart, 5 px inside its corner, so the
        // tap goes through the list's touch handling.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, second.getX() + 5, second.getY() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, second.getX() + 5, second.getY() + 5, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(box(list, 1).isShown() && box(list, 1).isChecked());
        // Delete opens a dialog whose choices are a ListView; its item at position 0 is clicked.
        activity.actionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        ListView items = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        items.performItemClick(null, 0, 0);

        // n starts at 2 so the loop runs; it ends when neither text remains or time runs out.
        int n = 2;
        for (int i = 0; i < Waits.LIMIT_MS / 100 && n > 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            n = countTodos(app, "call mom") + countTodos(app, "pay rent");
        }
        assertEquals(0, n);
    }
}
