/*
 * Starts StandInServer with an app list response and installs the package that the list names. It
 * then opens BookmarkManagerActivity and waits until both of its RecyclerViews have rows. The
 * listed app shows by name in the selected area, and the supported area holds one row. Tapping the
 * app's row hides its check box and sets its state in the global collection setting to 1. The
 * server is stopped in finally, even when an assert fails.
 */
package com.meizu.assistant.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.Waits;
import com.meizu.assistant.api.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BookmarkManagerActivityTest {

    /** An installed app the server lists shows in the bookmark manager; a tap on it turns its bookmarks off. */
    @Test
    public void listedAppShowsAndItsTapTurnsItOff() throws Exception {
        StandInServer server = StandInServer.start(null);
        try {
            // The single listed app has package com.example.notes, the same package installed
            // below, and the test expects it to show.
            server.put("svc-main.example", "/android/unauth/appBookmark/getList",
                    "{\"code\":200,\"value\":[{\"id\":1,\"name\":\"Notes\",\"pkg\":\"com.example.notes\",\"icon\":\"http://img.example/n.png\"}]}");
            PackageInfo notes = new PackageInfo();
            notes.packageName = "com.example.notes";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(notes);

            BookmarkManagerActivity activity = Robolectric.buildActivity(BookmarkManagerActivity.class).setup().get();
            RecyclerView selected = activity.findViewById(R.id.rv_select_area);
            RecyclerView supported = activity.findViewById(R.id.rv_support_area);
            // Polling stops only when both areas have at least one child; each pass idles the main
            // looper so posted updates run.
            for (int i = 0; i < Waits.LIMIT_MS / 100 && (selected.getChildCount() == 0 || supported.getChildCount() == 0); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            View row = selected.getChildAt(0);
            assertEquals("Notes", ((TextView) row.findViewById(R.id.tv_app_name)).getText().toString());
            assertEquals(1, supported.getChildCount());

            row.performClick();
            assertEquals(View.INVISIBLE, row.findViewById(R.id.checkBox).getVisibility());
            // The state is read back from ServiceLocator.getDataService(), which is where the
            // tap's change is expected to land.
            assertEquals(1, ServiceLocator.getDataService().globalCollectionSetting.getSupportedAppList().get(0).getState());
        } finally {
            server.stop();
        }
    }
}
