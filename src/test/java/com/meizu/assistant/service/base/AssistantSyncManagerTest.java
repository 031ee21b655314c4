/*
 * Robolectric tests of bookmark sync between the app's provider and a sync server. They cover
 * pushing a local bookmark, pulling a server record, sending nothing without an account, clearing
 * synced rows on sign-out, and starting a sync on sign-in. setUp starts a local server with a
 * SyncServer answering for opensync.example, accepts the first-run dialog and waits for the app's
 * start-up worker. syncNow asks AssistantSyncManager for a sync, takes the SyncService intent
 * Robolectric recorded and runs that service itself. It then waits until no SyncWorker thread is
 * alive.
 */
package com.meizu.assistant.service.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.google.protobuf.Any;
import com.google.protobuf.Int64Value;
import com.google.protobuf.StringValue;
import com.meizu.assistant.Waits;
import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.service.util.CtaUtil;
import com.meizu.assistant.tools.FlymeAccountManager;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.syncsdk.service.SyncService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import standin.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class AssistantSyncManagerTest {
    /**
     * UID serves as the account name, the auth token suffix and the applied sync id, so all three
     * refer to the same user.
     */
    private static final String UID = "1001";
    private static final String TABLE = "assistant_bookmark";

    private StandInServer server;
    private SyncServer syncServer;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(null);
        syncServer = new SyncServer();
        // Requests for opensync.example are answered by syncServer, which keeps records per user
        // and table for the assertions.
        server.handle("opensync.example", syncServer);
        app = RuntimeEnvironment.getApplication();
        // The user accepts the first-run dialog; the app then starts its sync manager.
        CtaUtil.acceptCta(app);
        CountDownLatch started = new CountDownLatch(1);
        // The latch counts down when this task runs on the appStart worker; setUp assumes the
        // earlier start-up work, including the sync manager's start, has run by then.
        WorkerScheduler.appStart.createWorker().schedule(started::countDown);
        assertTrue(started.await(Waits.LIMIT_MS, TimeUnit.MILLISECONDS));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bookmarkIsPushedAndServerRecordArrivesOnNextSync() throws Exception {
        Account account = new Account(UID, "com.meizu.account");
        shadowOf(AccountManager.get(app)).addAccount(account);
        // The token is set directly on the account, so the sync can authenticate without any
        // sign-in screen.
        AccountManager.get(app).setAuthToken(account, "basic", "token-" + UID);
        ServiceLocator.getDataService().syncSetting.setAppliedFlymeId(UID);
        insertBookmark("https://example.org/local", "Local page");

        syncNow();
        boolean pushed = false;
        for (SyncServer.Record r : syncServer.records(UID, TABLE).values()) {
            // Any pushed record whose name unpacks to the local title counts, since the uuid given
            // to the local row is not known here.
            pushed |= "Local page".equals(r.values.get("name").unpack(StringValue.class).getValue());
        }
        assertTrue(pushed);

        Map<String, Any> values = new HashMap<>();
        // Server values are protobuf Any messages: strings are packed as StringValue and the time
        // as Int64Value.
        values.put("uri", Any.pack(StringValue.of("https://example.org/remote")));
        values.put("name", Any.pack(StringValue.of("From another phone")));
        values.put("time", Any.pack(Int64Value.of(2000L)));
        syncServer.put(UID, TABLE, "server-uuid", values);
        // The second sync pulls server-uuid, which must then exist locally under that uuid with
        // the server's name.
        syncNow();
        try (Cursor c = app.getContentResolver().query(DbUris.BookmarkUris.uri, new String[]{"name"},
                "uuid=?", new String[]{"server-uuid"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("From another phone", c.getString(0));
        }
    }

    @Test
    public void withoutAccountNothingIsSent() throws Exception {
        // No account is added, so scheduleSync must neither start SyncService nor send any request
        // to the sync host.
        insertBookmark("https://example.org/local", "Local page");
        AssistantSyncManager.getInstance().scheduleSync();
        assertNull(nextSyncIntent());
        for (String request : server.requests()) {
            // Every recorded request is checked, and a failing request is shown as the assertion
            // message.
            assertTrue(request, !request.contains("opensync.example"));
        }
    }

    @Test
    public void signingOutClearsSyncedData() throws Exception {
        ServiceLocator.getDataService().syncSetting.setAppliedFlymeId(UID);
        ContentValues values = new ContentValues();
        values.put("uri", "https://example.org/synced");
        values.put("name", "Synced page");
        values.put("uuid", "synced-uuid");
        // The row goes in through syncUri with a uuid and a sync_status, as rows written by a sync
        // arrive.
        values.put("sync_status", "S");
        app.getContentResolver().insert(DbUris.BookmarkUris.syncUri, values);

        // No account is signed in any more: the system tells the app the accounts changed.
        app.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // left starts at 1 so the loop runs at least once. The loop polls every 100 ms until the
        // row is gone or LIMIT_MS passes.
        int left = 1;
        for (int i = 0; i < Waits.LIMIT_MS / 100 && left > 0; i++) {
            Thread.sleep(100);
            try (Cursor c = app.getContentResolver().query(DbUris.BookmarkUris.uri, new String[]{"uuid"},
                    "uuid=?", new String[]{"synced-uuid"}, null)) {
                left = c.getCount();
            }
        }
        assertEquals(0, left);
    }

    @Test
    public void signingInStartsTheSync() {
        Account account = new Account(UID, "com.meizu.account");
        shadowOf(AccountManager.get(app)).addAccount(account);
        ServiceLocator.getDataService().syncSetting.setAppliedFlymeId(UID);
        // Adding the account alone starts no sync; only the handled sign-in result below does.
        assertNull(nextSyncIntent());

        // The user approves the sign-in; the settings screen hands the result on.
        FlymeAccountManager.handleAuthResult(app, 3431, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(nextSyncIntent());
    }

    /**
     * Inserts through the plain uri, as a local change, and fails the test if the provider returns
     * no row uri.
     */
    private void insertBookmark(String uri, String name) {
        ContentValues values = new ContentValues();
        values.put("uri", uri);
        values.put("name", name);
        values.put("time", 1000L);
        assertNotNull(app.getContentResolver().insert(DbUris.BookmarkUris.uri, values));
    }

    /** Asks for a sync as the push message does, and runs the sync service the way the system would. */
    private void syncNow() throws Exception {
        AssistantSyncManager.getInstance().scheduleSync();
        Intent intent = nextSyncIntent();
        assertNotNull(intent);
        // startCommand(0, 1) delivers the intent with no flags and start id 1, as a first start
        // from the system would.
        Robolectric.buildService(SyncService.class, intent).create().startCommand(0, 1);
        // The sync runs on SyncWorker threads, so the loop polls for up to LIMIT_MS until none of
        // them is alive.
        for (int i = 0; i < Waits.LIMIT_MS / 100 && workerRunning(); i++) {
            Thread.sleep(100);
        }
    }

    /**
     * Drains the started-service record until it reaches a SyncService intent, returning null if
     * there is none. Intents for other services read on the way are consumed.
     */
    private Intent nextSyncIntent() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (SyncService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Scans all live threads and matches the SyncWorker class by its exact name.
     */
    private static boolean workerRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && "com.meizu.syncsdk.service.SyncWorker".equals(t.getClass().getName())) {
                return true;
            }
        }
        return false;
    }
}
