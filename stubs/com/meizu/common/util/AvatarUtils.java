// Stand-in for the device maker's contact avatar helper (com.meizu.common.util.AvatarUtils): createAvatar(res, width,
// height, name, fallback, colorIndex) draws a round avatar with the first letter of the name (or of the fallback).
package com.meizu.common.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

public class AvatarUtils {

    private static final int[] COLORS = {0xFF4A90E2, 0xFF50B86C, 0xFFF5A623, 0xFFE2574C, 0xFF9B59B6};

    public static Bitmap createAvatar(Resources res, int width, int height, String name, String fallback, int colorIndex) {
        String text = !TextUtils.isEmpty(name) ? name : fallback;
        String letter = TextUtils.isEmpty(text) ? "" : text.substring(0, 1).toUpperCase();
        int index = colorIndex >= 0 ? colorIndex : (text == null ? 0 : Math.abs(text.hashCode()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(COLORS[index % COLORS.length]);
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Math.min(width, height) / 2f);
        canvas.drawText(letter, width / 2f, height / 2f - (paint.ascent() + paint.descent()) / 2f, paint);
        return bitmap;
    }
}
