/*
 * Inserts one bound phone row directly through the phone content URI, then builds the manager
 * screen. It waits for the list to hold at least two items, then checks that position 1 is a
 * laid-out row and that the bind button shows the add label.
 */
package com.meizu.assistant.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.meizu.assistant.R;
import com.meizu.assistant.Waits;
import com.meizu.assistant.api.DbUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ExpressManagerActivityTest {

    /** A bound phone number shows as a row of the parcel phones, and the button then adds another. */
    @Test
    public void boundPhoneIsShown() throws Exception {
        ContentValues values = new ContentValues();
        values.put("phone", "13800000000");
        values.put("bind_time", 1000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(DbUris.ExpressPhoneUris.uri, values);

        ExpressManagerActivity activity = Robolectric.buildActivity(ExpressManagerActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(android.R.id.list);
        // The wait is for two items although only one phone was inserted. Position 0 holds another
        // item ahead of the phone rows, which puts the phone at position 1.
        for (int i = 0; i < Waits.LIMIT_MS / 100 && list.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // One more idle lets the list lay out after the adapter change, so the view holder at
        // position 1 exists.
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        assertNotNull(row);
        assertTrue("the phone row is not shown", row.itemView.getHeight() > 0);
        assertEquals(activity.getString(R.string.card_sub_btn_add_txt),
                ((Button) activity.findViewById(R.id.btn_bind_phone)).getText().toString());
    }
}
