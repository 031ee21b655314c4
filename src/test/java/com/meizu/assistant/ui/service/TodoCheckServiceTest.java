package com.meizu.assistant.ui.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;

import com.meizu.assistant.Waits;
import com.meizu.assistant.api.DbUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TodoCheckServiceTest {

    /** A todo checked and unchecked again within the delay still lets the service stop itself. */
    @Test
    public void checkingTwiceQuicklyStillStopsTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues todo = new ContentValues();
        todo.put("text", "buy bread");
        todo.put("status", 0);
        // insert returns the new row's URI, and its last path segment is the row id that the start
        // intent carries.
        long id = Long.parseLong(app.getContentResolver().insert(DbUris.TodoUris.uri, todo).getLastPathSegment());

        Intent check = new Intent(app, TodoCheckService.class).putExtra("id", id);
        ServiceController<TodoCheckService> service = Robolectric.buildService(TodoCheckService.class, check).create();
        // Two starts with ids 1 and 2 on the same intent model a check and an uncheck that both
        // arrive before the service's delay ends.
        service.startCommand(0, 1);
        service.startCommand(0, 2);
        // Each round sleeps 100 ms and moves the looper clock 100 ms, so delayed messages come
        // due. The loop ends once the service has stopped itself, or after LIMIT_MS / 100 rounds.
        for (int i = 0; i < Waits.LIMIT_MS / 100 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
