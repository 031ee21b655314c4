package com.meizu.assistant.ui.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.RemoteException;

import com.meizu.assistant.Waits;
import com.meizu.assistant.api.DbUris;
import com.meizu.voiceassistant.callback.VoiceAssistantCallback;
import com.meizu.voiceassistant.callback.VoiceServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TodoVoiceServiceTest {

    /** Test side of the voice assistant: it hears "water the plants" as soon as it listens. */
    private static class HeardVoice extends VoiceServices.Stub {
        /**
         * Set by registerCallback and read by startListening, so registerCallback must run before
         * listening starts; otherwise startListening dereferences null.
         */
        VoiceAssistantCallback callback;

        @Override public void registerCallback(VoiceAssistantCallback callback) { this.callback = callback; }
        @Override public void startListening() throws RemoteException {
            // Answers synchronously inside startListening, with the recognised text under
            // result_rawtext.
            callback.onAnswerReceived(new Intent().putExtra("result_rawtext", "water the plants"));
        }
        @Override public boolean isListening() { return false; }
        @Override public void stopListening() { }
        @Override public void deliverIntent(Intent intent) { }
        @Override public void reset() { }
        @Override public void release() { }
    }

    /**
     * Reads the text of the row with the highest _id. It returns null when the query yields no
     * cursor or the table is empty. try-with-resources closes the cursor and skips a null one.
     */
    private static String newestTodo(Application app) {
        try (Cursor c = app.getContentResolver().query(DbUris.TodoUris.uri, new String[]{"text"},
                null, null, "_id DESC")) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The todo card's voice entry turns what the voice assistant heard into a new todo. */
    @Test
    public void spokenTodoIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo voice = new PackageInfo();
        voice.packageName = "com.meizu.voiceassistant";
        voice.versionCode = 7000030;
        shadowOf(app.getPackageManager()).installPackage(voice);
        // Any bindService call to this component receives HeardVoice as its binder, so the
        // service's calls go straight to the class above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.meizu.voiceassistant", "com.meizu.voiceassistant.support.VoiceService"),
                new HeardVoice());

        Robolectric.buildService(TodoVoiceService.class, new Intent(app, TodoVoiceService.class))
                .create().startCommand(0, 1);
        // Polls until a row exists, for up to LIMIT_MS / 100 rounds of a 100 ms sleep plus a run
        // of the due main-looper tasks.
        for (int i = 0; i < Waits.LIMIT_MS / 100 && newestTodo(app) == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("water the plants", newestTodo(app));
    }
}
