/*
 * Rates how bright a bitmap is by sampling a fixed grid of pixels once, at construction, and
 * turning the share of samples whose luma exceeds a threshold into a level from 0 to 3. After the
 * constructor's grid pass, getLevel only reads the stored level. getPaletteLevel builds a colour
 * palette on first use and caches it. For level 3 it derives a dark tint from the palette's
 * swatches, and for other levels it returns opaque white.
 */
package com.meizu.assistant.tools;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

public class BitmapBrightnessAnalyzer {

    public static String TAG = "MzBitmapLight";

    /**
     * Luma cut-off on the 0–255 scale produced by luminance; samples strictly above it count as
     * bright.
     */
    public static float DEFAULT_THRESHOLD = 200;
    /**
     * Sample counts per grid side, so every grid holds 50 × 100 = 5000 samples whatever the bitmap
     * size.
     */
    private static int SAMPLE_SIZE_SMALL = 50;
    private static int SAMPLE_SIZE_LARGE = 100;

    private android.support.v7.graphics.Palette palette;


    /**
     * Holds the last colour returned by paletteColorForLevel.
     */
    private int paletteColor = 0;
    // [0]: average brightness, [1]: ratio of bright cells
    private float[] stats = new float[2];
    private float threshold;

    /**
     * Set only for a usable bitmap. It stays null when the constructor rejects the bitmap, and
     * analyzeBitmap is not reached in that case.
     */
    private Boolean needsFullAnalysis;
    private boolean needsGridCount;
    /**
     * Stays -1 until a grid pass runs, so a null or recycled bitmap leaves it at -1.
     */
    private int level = -1;
    /**
     * Truncated luma per sample, indexed [column][row].
     */
    private float[][] pixelGrid;
    private boolean paletteReady;
    private Bitmap bitmap;


    public BitmapBrightnessAnalyzer(Bitmap bitmap) {
        threshold = DEFAULT_THRESHOLD;
        if (bitmap == null || bitmap.isRecycled()) {
            this.bitmap = null;
            Log.e(TAG, "Bitmap is recycled or null!");
        } else {
            this.bitmap = bitmap;
            this.needsGridCount = true;
            this.needsFullAnalysis = true;
            this.paletteReady = false;
            analyzeBitmap();
        }
    }

    private void analyzeBitmap() {
        // A full pass also sets the level, so the recount branch is taken only after a full pass
        // has already been done.
        if (needsFullAnalysis) {
            analyzeGrid(bitmap);
            needsFullAnalysis = false;
        } else if (needsGridCount) {
            countBrightCells();
            needsGridCount = false;
        }
    }

    public int getLevel() {
        return level;
    }

    public int getPaletteLevel() {
        // Returns -1 when the bitmap is now null or recycled; -1 is also the int value of opaque
        // white, so the two results look the same to callers.
        return levelFromPalette(bitmap, level);
    }

    private void analyzeGrid(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        // Wider bitmaps get 100 columns and 50 rows. Square or taller ones get 50 columns and 100
        // rows.
        if (bitmap.getWidth() > bitmap.getHeight()) {
            pixelGrid = new float[SAMPLE_SIZE_LARGE][SAMPLE_SIZE_SMALL];
        } else {
            pixelGrid = new float[SAMPLE_SIZE_SMALL][SAMPLE_SIZE_LARGE];
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int gw = pixelGrid.length;
        int gh = pixelGrid[0].length;
        int[] xx = new int[gw];

        for (int xi = 0; xi < xx.length; xi++) {
            // Sample coordinates are evenly spaced by integer division. With w = 1080 and gw = 50
            // they run 0, 21, 43 … 1058, always below w, so getPixel stays in bounds.
            xx[xi] = w * xi / gw;
        }
        int[] yy = new int[gh];
        for (int yi = 0; yi < yy.length; yi++) {
            yy[yi] = h * yi / gh;
        }
        double lightCount = 0;
        int total = 0;
        double brightnessSum = 0;
        for (int xi = 0; xi < xx.length; xi++) {
            for (int yi = 0; yi < yy.length; yi++) {
                total++;
                int color = bitmap.getPixel(xx[xi], yy[yi]);
                double brightness = luminance(color);
                // The grid keeps a truncated whole number, while the threshold test and the
                // running sum use the exact luma.
                pixelGrid[xi][yi] = (int) brightness;
                if (brightness > threshold) {
                    lightCount++;
                }
                brightnessSum += brightness;
            }
        }
        // Example: 4800 of 5000 samples above 200 gives stats[1] = 0.96 and level 3.
        stats[0] = (float) (brightnessSum / total);
        stats[1] = (float) (lightCount / total);
        level = levelFromRatio(stats[1]);
    }

    private void countBrightCells() {
        int count = 0;
        for (int xi = 0; xi < pixelGrid.length; xi++) {
            for (int yi = 0; yi < pixelGrid[0].length; yi++) {
                if (pixelGrid[xi][yi] > threshold) {
                    count++;
                }
            }
        }
        stats[1] = count / (pixelGrid.length * pixelGrid[0].length);
        level = levelFromRatio(stats[1]);
    }

    private int levelFromPalette(Bitmap bitmap, int currentLevel) {
        if (bitmap == null || bitmap.isRecycled()) {
            return -1;
        } else {
            if (!paletteReady) {
                // Generated with at most 12 colours on the first call and reused on every later
                // call.
                palette = android.support.v7.graphics.Palette.generate(bitmap, 12);
                paletteReady = true;
            }
            return paletteColorForLevel(palette, currentLevel);
        }
    }
    //darkened color from the palette for the brightest level, -1 otherwise
    private int paletteColorForLevel(android.support.v7.graphics.Palette palette, int level) {
        int color = 0xFFFFFFFF;
        // Only level 3 gets a tint; every other level keeps opaque white. Each tint mixes a colour
        // 25% into black, which leaves a quarter of its RGB values.
        if ( level == 3) {
            int darkVibrant = 0;
            int vibrant = 0;
            android.support.v7.graphics.Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();
            android.support.v7.graphics.Palette.Swatch darkVibrantSwatch = palette.getDarkVibrantSwatch();
            if (vibrantSwatch != null && darkVibrantSwatch != null) {
                darkVibrant  = darkVibrantSwatch.getRgb();
                vibrant = vibrantSwatch.getRgb();
                // Example: vibrant (200,100,40) and dark vibrant (40,20,8) mix to (160,80,32), and
                // a quarter of that is (40,20,8).
                int tempColor = blendColors(0.25f, Color.BLACK, blendColors(0.25f, vibrant, darkVibrant));
                color = tempColor;
            } else if (vibrantSwatch == null && darkVibrantSwatch == null) {
                int lightVibrant = 0;
                int darkMuted = 0;
                android.support.v7.graphics.Palette.Swatch lightVibrantSwatch = palette.getLightVibrantSwatch();
                android.support.v7.graphics.Palette.Swatch darkMutedSwatch = palette.getDarkMutedSwatch();
                if (lightVibrantSwatch != null && darkMutedSwatch != null) {
                    lightVibrant = lightVibrantSwatch.getRgb();
                    darkMuted = darkMutedSwatch.getRgb();
                    int tempColor = blendColors(0.25f, Color.BLACK, blendColors(0.25f, lightVibrant, darkMuted));
                    color = tempColor;
                } else if (lightVibrantSwatch == null && darkMutedSwatch == null) {
                    //otherwise black
                    color = Color.argb(0xFF, 0x0, 0x0, 0x0);
                } else {
                    int tempColor = 0;
                    if (lightVibrantSwatch != null) {
                        tempColor = blendColors(0.25f, Color.BLACK, lightVibrantSwatch.getRgb());
                    } else {
                        tempColor = blendColors(0.25f, Color.BLACK, darkMutedSwatch.getRgb());
                    }
                    color = tempColor;
                }
            } else {
                int tempColor = 0;
                if (vibrantSwatch != null) {
                    tempColor = blendColors(0.25f, Color.BLACK, vibrantSwatch.getRgb());
                } else {
                    tempColor = blendColors(0.25f, Color.BLACK, darkVibrantSwatch.getRgb());
                }
                color = tempColor;
            }

        }
        paletteColor = color;
        return paletteColor;
    }

    private static int blendColors(float ratio, int toColor, int fromColor) {
        // ratio is the weight of fromColor: each channel is toColor·(1−ratio) + fromColor·ratio,
        // truncated. Alpha is always 255 because Color.rgb is used.
        float invRatio = 1f - ratio;
        int outR = (int) ((Color.red(toColor) * invRatio) + (Color.red(fromColor) * ratio));
        int outG = (int) ((Color.green(toColor) * invRatio) + (Color.green(fromColor) * ratio));
        int outB = (int) ((Color.blue(toColor) * invRatio) + (Color.blue(fromColor) * ratio));
        return Color.rgb(outR, outG, outB);
    }

    private static double luminance(int color) {
        // Uses the BT.601 luma weights, which sum to 1, so black gives 0 and white gives 255.
        return 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
    }

    private int levelFromRatio(float ratio) {
        // Maps the bright-sample share as follows: 0.95 or more gives 3, 0.85 up to 0.95 gives 2,
        // 0.6 up to 0.85 gives 1, and anything lower gives 0.
        if (ratio >= 0.95) {
            return 3;
        }
        if (ratio < 0.95 && ratio >= 0.85) {
            return 2;
        }
        if (ratio < 0.85 && ratio >= 0.6) {
            return 1;
        }
        return 0;
    }
}
