package com.meizu.assistant.ui.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;

import com.meizu.assistant.R;
import com.meizu.assistant.service.module.TodoDao;
import com.meizu.assistant.service.module.TodoData;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.view.EditTodoTextView;

import rx.Observable;
import rx.functions.Action1;

/**
 * Edits the text of one todo (extra "id"). Done writes the new text; empty text is not saved.
 */
public class TodoEditActivity extends BaseActivity {
    private EditTodoTextView editText;
    private long todoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_edit_simple);
        todoId = getIntent().getLongExtra("id", -1L);
        editText = (EditTodoTextView) findViewById(R.id.text);
        TodoData todo = todoId > 0 ? TodoDao.getTodo(this, todoId) : null;
        if (todo == null) {
            finish();
            return;
        }
        editText.setText(todo.text);
        if (todo.text != null) {
            editText.setSelection(todo.text.length());
        }
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTodo();
                finish();
            }
        });
    }

    private void saveTodo() {
        if (editText.length() > 0) {
            final ContentValues values = new ContentValues();
            values.put("text", editText.getText().toString());
            values.put("modifyTime", System.currentTimeMillis());
            // The update runs after finish(), so it holds the application context rather than the
            // finishing activity.
            final android.content.Context context = getApplicationContext();
            // just(0) only triggers the update on the io worker; the emitted value is ignored.
            Observable.just(0).observeOn(WorkerScheduler.io).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    TodoDao.updateTodo(context, values, todoId);
                }
            });
        }
    }
}
