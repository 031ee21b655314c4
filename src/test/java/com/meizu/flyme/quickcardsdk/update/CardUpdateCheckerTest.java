/*
 * Checks that CardUpdateChecker.syncCards builds the recent-games card from the play history read
 * through a content provider, and asks the card server for game details on each sync. The history
 * rows live in the static HISTORY list, which the registered History provider returns as a cursor,
 * so the test can change what the checker sees between syncs. One checker runs three syncs in a
 * row. The first succeeds with game.a. The second gets a 500 answer while game.b is new and
 * reports code 2. The third fetches game.b and puts it ahead of game.a.
 */
package com.meizu.flyme.quickcardsdk.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.meizu.assistant.Waits;
import com.meizu.assistant.ui.card.MiniAppCardTest;
import com.meizu.flyme.quickcardsdk.QuickCardManager;
import com.meizu.flyme.quickcardsdk.models.CardItemModel;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The recently played games card kept in step with the quick-game platform's history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardUpdateCheckerTest {
    /**
     * Static because Robolectric creates the History provider itself, so the provider can reach
     * the rows only through a static field. tearDown clears it between tests.
     */
    private static final List<Object[]> HISTORY = new ArrayList<>();
    private StandInServer server;

    @After
    public void tearDown() {
        HISTORY.clear();
        if (server != null) {
            server.stop();
        }
    }

    /** The platform's record of the games the user played. */
    public static class History extends MiniAppCardTest.History {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Returns every row in list order with these three columns and ignores the projection,
            // selection and sort, so the order of the HISTORY list is the order the checker reads.
            MatrixCursor cursor = new MatrixCursor(new String[]{"packageName", "updateTime", "type"});
            for (Object[] row : HISTORY) {
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    /** Runs one sync and returns its result: the model on success, else the failure code. */
    private static Object sync(CardUpdateChecker checker) throws InterruptedException {
        // Whichever callback answers first wins: onSuccess adds the model, onError the message,
        // and onFailure the boxed error code. onStart adds nothing.
        final List<Object> box = new ArrayList<>();
        checker.syncCards(new CardUpdateCallback<QuickCardModel>() {
            @Override public void onStart() { }
            @Override public void onSuccess(QuickCardModel result) { box.add(result); }
            @Override public void onError(String msg) { box.add(msg); }
            @Override public void onFailure(String error, int errorCode) { box.add(errorCode); }
        });
        // The same polling as in the other tests: up to Waits.LIMIT_MS / 50 rounds of a 50 ms
        // sleep followed by running the main looper.
        for (int i = 0; i < Waits.LIMIT_MS / 50 && box.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue("no answer", !box.isEmpty());
        return box.get(0);
    }

    /** A game played while the games request failed still gets its card on the next sync. */
    @Test
    public void gameFromFailedRequestAppearsOnNextSync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        QuickCardManager.getInstance().init(app);
        // Registers the provider under the authority the checker queries.
        Robolectric.setupContentProvider(History.class, "com.meizu.flyme.directservice.internal");
        server = StandInServer.start(null);
        // Starts from an empty model, so the first sync's card holds only what the history and the
        // server give it.
        CardUpdateChecker checker = new CardUpdateChecker(new QuickCardModel(), null);

        HISTORY.add(new Object[]{"game.a", 1000L, "game"});
        server.put("svc-card.example", "/api/card/fetchGamesByPackages",
                "{\"code\":200,\"value\":[{\"packageName\":\"game.a\",\"name\":\"Game A\"}]}");
        assertTrue(sync(checker) instanceof QuickCardModel);

        // Inserted at index 0 with a later updateTime (2000 against 1000), so game.b is the newest
        // row.
        HISTORY.add(0, new Object[]{"game.b", 2000L, "game"});
        server.put("svc-card.example", "/api/card/fetchGamesByPackages", "{\"code\":500,\"message\":\"busy\"}");
        // A 500 answer reaches onFailure, and the boxed errorCode 2 equals the autoboxed 2.
        assertEquals(2, sync(checker));

        server.put("svc-card.example", "/api/card/fetchGamesByPackages",
                "{\"code\":200,\"value\":[{\"packageName\":\"game.b\",\"name\":\"Game B\"}]}");
        // This answer holds only game.b, yet the titles must be "[Game B, Game A]". game.a has to
        // be carried over from the first sync, and game.b, which the failed sync never got, has to
        // be fetched now and placed first.
        Object result = sync(checker);
        assertTrue("no sync of game.b: " + result, result instanceof QuickCardModel);
        List<String> titles = new ArrayList<>();
        for (CardItemModel item : ((QuickCardModel) result).getContent()) {
            titles.add(item.getTitle());
        }
        assertEquals("[Game B, Game A]", titles.toString());
    }
}
