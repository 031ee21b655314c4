/*
 * Shrinks a bitmap proportionally to fit the given maximum width and height, returning the input
 * when it is null or already smaller.
 */
package com.meizu.assistant.remote.util;

import android.graphics.Bitmap;

public class BitmapScaler {
    public static Bitmap scaleDown(Bitmap realImage, int maxImageWidth, int maxImageHeight) {
        if (realImage != null && (realImage.getWidth() >= maxImageWidth || realImage.getHeight() >= maxImageHeight)) {
            // Determine how much to scale down the image
            float scaleFactor = Math.min(
                    (float) maxImageWidth / realImage.getWidth(),
                    (float) maxImageHeight / realImage.getHeight());

            // Example: 2000x1000 within 500x500 gives factor min(0.25, 0.5) = 0.25 and a 500x250
            // result; a factor so small that a side truncates to 0 returns the original.
            int newWidth = (int) (realImage.getWidth() * scaleFactor);
            int newHeight = (int) (realImage.getHeight() * scaleFactor);
            if (newWidth <= 0 || newHeight <= 0) {
                return realImage;
            }
            realImage = Bitmap.createScaledBitmap(
                    realImage, newWidth, newHeight, true);
        }

        return realImage;
    }
}
