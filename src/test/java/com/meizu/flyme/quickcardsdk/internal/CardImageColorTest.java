/*
 * Checks ColorUtil.parseColor on rgb() strings in upper or lower case, with or without spaces, and
 * on a hex string, which must match Color.parseColor. It also runs BlurTransformation on a bitmap
 * whose left half is black and right half white. GraphicsMode NATIVE makes Robolectric draw real
 * pixels, so the blurred pixels can be compared.
 */
package com.meizu.flyme.quickcardsdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.meizu.flyme.quickcardsdk.image.transform.BlurTransformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Card colours given as "rgb(r,g,b)" and the blurred card background.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardImageColorTest {

    @Test
    public void rgbColorIsParsed() {
        assertEquals(Color.rgb(255, 102, 0), ColorUtil.parseColor("rgb(255,102,0)"));
        // Upper-case "RGB" and spaces after the commas must give the same result as the compact
        // form.
        assertEquals(Color.rgb(12, 34, 56), ColorUtil.parseColor("RGB(12, 34, 56)"));
        assertEquals(Color.parseColor("#FF6600"), ColorUtil.parseColor("#FF6600"));
    }

    @Test
    public void blurTransformationBlursTheImage() {
        // Left half black, right half white: a blur mixes the two at the border.
        Bitmap source = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.WHITE);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 20; x++) {
                source.setPixel(x, y, Color.BLACK);
            }
        }
        // The requested size is 40 by 40, the same as the source, so the result keeps a width of
        // 40. BitmapPoolAdapter gives a pool that keeps no bitmaps for reuse.
        Bitmap result = new BlurTransformation().transform(RuntimeEnvironment.getApplication(),
                BitmapResource.obtain(source, new BitmapPoolAdapter()), 40, 40).get();
        assertEquals(40, result.getWidth());
        // Column 19 is the last black column and column 20 the first white one. After a blur, the
        // pixel at (19, 20) must be neither pure black nor pure white.
        int border = result.getPixel(19, 20);
        assertNotEquals(Color.BLACK, border);
        assertNotEquals(Color.WHITE, border);
    }
}
