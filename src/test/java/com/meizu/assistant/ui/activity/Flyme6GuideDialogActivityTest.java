/*
 * Builds the guide dialog activity and finds the AlertDialog it shows. It checks that a visible
 * TextView in the dialog holds the guide message, then clicks the positive button and expects the
 * activity to be finishing.
 */
package com.meizu.assistant.ui.activity;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.assistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Flyme6GuideDialogActivityTest {

    /**
     * Walks the tree depth-first. A TextView with the exact text answers with isShown, which is
     * false if it or any ancestor is hidden. A hidden match only fails its own branch, and the
     * search goes on through later siblings, giving false when nothing visible matches.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The guide dialog shows its message, and its button closes the guide. */
    @Test
    public void guideShowsItsMessageAndItsButtonCloses() {
        Flyme6GuideDialogActivity activity = Robolectric.buildActivity(Flyme6GuideDialogActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog.getWindow().getDecorView(), activity.getString(R.string.flyme6_guide_message)));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the looper so the work posted by the button runs before isFinishing is read.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
