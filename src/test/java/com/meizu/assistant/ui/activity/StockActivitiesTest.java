/*
 * Covers the stock manager and stock search screens. The manager test writes the stock file, waits
 * for a row with a stock code, and clicks its delete button until no such row remains. The search
 * test has a StandInServer answer the searchStock query, types a search, and clicks the listed
 * stock to start a page for its code. Both tests poll with waitFor and find rows with row.
 */
package com.meizu.assistant.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.StockSettings;

import com.meizu.assistant.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StockActivitiesTest {

    /**
     * Returns the first attached child that contains the given view id, or null. Only rows that
     * are currently laid out are searched, not every adapter item.
     */
    private static View row(RecyclerView list, int id) {
        for (int c = 0; c < list.getChildCount(); c++) {
            if (list.getChildAt(c).findViewById(id) != null) {
                return list.getChildAt(c);
            }
        }
        return null;
    }

    /**
     * Polls the condition every 100 ms for about Waits.LIMIT_MS, idling the main looper each
     * round. On timeout it returns silently, so each caller asserts the condition itself
     * afterwards.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < Waits.LIMIT_MS / 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    /** A followed stock shows as a row of the stock manager; its delete button takes it off the list. */
    @Test
    public void managerShowsTheFollowedStockAndDeletesIt() throws Exception {
        // The stock app's own list of the user's stocks, on the shared storage.
        File selfStock = new File(StockSettings.SELF_STOCK_FILE_PATH);
        // mkdirs creates any missing parent folders. Files.write then creates or truncates the
        // file, so an earlier run's content is replaced, and 600000 is the code the row must show.
        selfStock.getParentFile().mkdirs();
        Files.write(selfStock.toPath(), "16,600000".getBytes(StandardCharsets.UTF_8));

        StockManagerActivity activity = Robolectric.buildActivity(StockManagerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.stock_list);
        waitFor(() -> row(list, R.id.stock_code) != null);
        View row = row(list, R.id.stock_code);
        assertEquals("600000", ((TextView) row.findViewById(R.id.stock_code)).getText().toString());

        row.findViewById(R.id.delete_icon_layout).performClick();
        // Deletion is confirmed by the row leaving the laid-out list, which can take several
        // looper rounds.
        waitFor(() -> row(list, R.id.stock_code) == null);
        assertNull(row(list, R.id.stock_code));
    }

    /** A search in the stock search screen lists the server's stocks; a tap on one opens its page. */
    @Test
    public void searchListsTheFoundStocks() throws Exception {
        StandInServer server = StandInServer.start(null);
        try {
            // The handler answers only targets that contain op=searchStock, replying with
            // errorCode 0 and one stock. It returns null for any other request.
            server.handle("eq.10jqka.com.cn", (method, host, target, headers, body) -> target.contains("op=searchStock")
                    ? "{\"errorCode\":0,\"data\":[{\"stockCode\":\"600000\",\"stockName\":\"Pufa Bank\",\"marketId\":\"17\"}]}"
                    .getBytes(StandardCharsets.UTF_8) : null);
            StockSearchActivity activity = Robolectric.buildActivity(StockSearchActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.mc_search_edit)).setText("pufa");
            RecyclerView list = activity.findViewById(R.id.stock_list);
            waitFor(() -> row(list, R.id.stock_title) != null);
            View row = row(list, R.id.stock_title);
            assertEquals("Pufa Bank", ((TextView) row.findViewById(R.id.stock_title)).getText().toString());

            row.findViewById(R.id.content_layout).performClick();
            // This is read right after the click with no idle, so the page must start inside the
            // click and carry the stock code in its data.
            Intent open = shadowOf(activity.getApplication()).getNextStartedActivity();
            assertTrue(open.getDataString().contains("600000"));
        } finally {
            server.stop();
        }
    }
}
