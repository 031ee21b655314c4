/*
 * Checks that the card page's window background follows a wallpaper change. The test sets a solid
 * red wallpaper, broadcasts the change and polls until the decor view's background is a bitmap
 * whose centre pixel is reddish.
 */
package com.meizu.assistant.ui.card2;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.meizu.assistant.Waits;
import com.meizu.assistant.ui.activity.FakeLauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WallpaperGetterTest {

    /**
     * Samples only the centre pixel and counts it as reddish when red is more than twice both
     * green and blue. For Color.RED that is 255 against 0 and 0. A background that is not a
     * BitmapDrawable, including null, gives false, so the poll keeps waiting.
     */
    private static boolean isReddish(Drawable background) {
        if (!(background instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) background).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.red(pixel) > 2 * Color.green(pixel) && Color.red(pixel) > 2 * Color.blue(pixel);
    }

    /** The card page's window shows the user's wallpaper, blurred and shaded, also after it changes. */
    @Test
    public void cardPageBackgroundFollowsTheWallpaper() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The activity is created and resumed before the wallpaper changes, so the test covers the
        // update path and not only the first draw.
        FakeLauncherActivity page = Robolectric.buildActivity(FakeLauncherActivity.class).setup().get();

        Bitmap red = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        WallpaperManager.getInstance(app).setBitmap(red);
        // Each round of the loop below sleeps 100 ms and advances the looper clock 100 ms, for at
        // most LIMIT_MS / 100 rounds.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        for (int i = 0; i < Waits.LIMIT_MS / 100 && !isReddish(page.getWindow().getDecorView().getBackground()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(isReddish(page.getWindow().getDecorView().getBackground()));
    }
}
