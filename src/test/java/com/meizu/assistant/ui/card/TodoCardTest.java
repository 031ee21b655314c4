package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.meizu.assistant.R;
import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.ui.service.TodoCheckService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TodoCardTest {

    private static int statusOf(Application app, long id) {
        try (Cursor c = app.getContentResolver().query(DbUris.TodoUris.uri, new String[]{"status"},
                "_id=?", new String[]{String.valueOf(id)}, null)) {
            return c != null && c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /** A pending todo shows on the todo card, and the card's check box marks it done. */
    @Test
    public void todoShowsAndItsCheckBoxMarksItDone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues todo = new ContentValues();
        todo.put("text", "buy milk");
        todo.put("status", 0);
        // The resolver returns the new row's Uri, whose last path segment is its _id.
        long id = Long.parseLong(app.getContentResolver().insert(DbUris.TodoUris.uri, todo).getLastPathSegment());
        // The todo card is off until the user switches it on.
        ServiceLocator.getDataService().funSwitchSetting.setEnabled("key_common_notepaper", true);

        CardPageHost host = new CardPageHost(app).enterPage();
        CardPageHost.waitFor(() -> host.card(TodoCardProvider.class) != null);
        View card = host.card(TodoCardProvider.class);
        assertEquals("buy milk", CardPageHost.text(card, R.id.card_text1));

        shadowOf(app).clearStartedServices();
        card.findViewById(R.id.card_checkBox1).performClick();
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(TodoCheckService.class.getName(), check.getComponent().getClassName());
        Robolectric.buildService(TodoCheckService.class, check).create().startCommand(0, 1);
        CardPageHost.waitFor(() -> statusOf(app, id) == 1);
        assertEquals(1, statusOf(app, id));
    }
}
