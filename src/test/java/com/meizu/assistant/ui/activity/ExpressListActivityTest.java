/*
 * Drives the express parcel list. Parcels are inserted straight into the server express table
 * through the content resolver, and the list activity is polled until its adapter holds both of
 * them. The tests then act on rows, action mode and dialogs, and poll the table until the expected
 * rows change. Because the list gets no usable size from its layout here, layOut forces a 320 by
 * 400 size before rows are read or clicked.
 */
package com.meizu.assistant.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.meizu.assistant.R;
import com.meizu.assistant.Waits;
import com.meizu.assistant.api.DbUris;

import flyme.support.v7.app.AlertDialog;
import flyme.support.v7.widget.MzRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ExpressListActivityTest {

    /**
     * Inserts one parcel row with a fixed carrier and source and the current time as text.
     * Locale.US keeps the formatted date the same whatever the default locale is.
     */
    private static void addParcel(Context context, String mailNo) {
        ContentValues values = new ContentValues();
        values.put("mailNo", mailNo);
        values.put("cpCode", "SF");
        values.put("fromCp", "KD-100");
        values.put("logisticsGmtModified", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        context.getContentResolver().insert(DbUris.ServerExpressUris.uri, values);
    }

    /**
     * Counts the express table rows that match a raw where clause, and treats a null cursor as
     * zero. The try-with-resources closes the cursor.
     */
    private static int count(Context context, String where) {
        try (Cursor c = context.getContentResolver().query(DbUris.ServerExpressUris.uri, new String[]{"_id"},
                where, null, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    /** Gives the list a size, which activity_express_list leaves it without (its top line takes the room). */
    private static void layOut(View list) {
        // EXACTLY specs force the 320 by 400 size whatever the layout params say, so the list can
        // create and place its child rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
    }

    /**
     * Searches depth-first and returns the first ListView found, or null when the tree has none.
     * It is used to reach the item list inside a dialog's window.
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

    private static MzRecyclerView showList(Context app) throws InterruptedException {
        addParcel(app, "1001");
        addParcel(app, "1002");
        ExpressListActivity activity = Robolectric.buildActivity(ExpressListActivity.class).setup().get();
        MzRecyclerView list = activity.findViewById(android.R.id.list);
        // Waits until the adapter reports both parcels, advancing the main looper clock by 100 ms
        // each round so that delayed loads also run.
        for (int i = 0; i < Waits.LIMIT_MS / 100 && list.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        layOut(list);
        // Two laid-out children show that both rows fit in the 400 pixel height.
        assertEquals(2, list.getChildCount());
        return list;
    }

    /** Two parcels chosen by a long press and a tap, then removed in the dialog, are marked deleted. */
    @Test
    public void removingTwoParcelsMarksThemDeleted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MzRecyclerView list = showList(app);
        // The long press enters selection with the first row. The list is laid out again after the
        // looper runs, so that child 1 is a measured, current row before it is tapped into the
        // selection.
        list.getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper();
        layOut(list);
        list.getChildAt(1).performClick();
        // actionMode is a private field of ExpressListActivity, read by reflection. The list's
        // context is that activity, so the field's menu can be driven directly and R.id.remove
        // opens the removal dialog.
        Field actionMode = ExpressListActivity.class.getDeclaredField("actionMode");
        actionMode.setAccessible(true);
        ((ActionMode) actionMode.get(list.getContext())).getMenu().performIdentifierAction(R.id.remove, 0);
        // Clicks position 0 of the dialog's item list, passing no view, to confirm the removal of
        // the selected rows.
        findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
        int n = 0;
        // Polls the table until both rows read isDeleted=1, because the update may land after the
        // click returns.
        for (int i = 0; i < Waits.LIMIT_MS / 100 && n < 2; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            n = count(app, "isDeleted=1");
        }
        assertEquals(2, n);
    }

    /** The remark row opens the remark dialog; the typed remark is saved on OK. */
    @Test
    public void remarkDialogSavesTheRemark() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MzRecyclerView list = showList(app);
        // The rl_remark view in the first row opens the remark AlertDialog, which ShadowDialog
        // then returns as the latest dialog.
        list.getChildAt(0).findViewById(R.id.rl_remark).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText("gift");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        int n = 0;
        // remark='gift' matches only rows whose remark equals the typed text, so exactly one of
        // the two parcels should match.
        for (int i = 0; i < Waits.LIMIT_MS / 100 && n == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            n = count(app, "remark='gift'");
        }
        assertEquals(1, n);
    }
}
