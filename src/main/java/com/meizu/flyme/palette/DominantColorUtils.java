/*
 * Picks one display color for a bitmap. getDominantColor runs a Palette with NeutralColorFilter
 * and takes the first named swatch whose HSL saturation is at least 0.05. It falls back to
 * findDominantColor over all swatches only when the chosen swatch is null. findDominantColor sorts
 * ColorEntry wrappers by population, merges close HSL neighbours into earlier entries and can
 * prefer another entry over a light top entry. Every result passes through adjustForDisplay, which
 * caps brightness for some hues and lifts weak saturation.
 */
package com.meizu.flyme.palette;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.graphics.Palette;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DominantColorUtils {
    /**
     * Stateless and shared across calls; it orders entries by descending population.
     */
    private static final PopulationComparator comparator = new PopulationComparator();

    public static int findDominantColor(List<Palette.Swatch> swatches) {
        if (swatches == null || swatches.isEmpty()) {
            return Color.BLACK;
        }

        List<ColorEntry> colors = new ArrayList<>();
        List<ColorEntry> filteredColors = new ArrayList<>();

        for (Palette.Swatch swatch : swatches) {
            int rgb = swatch.getRgb();
            int red = Color.red(rgb);
            int green = Color.green(rgb);
            int blue = Color.blue(rgb);
            float[] hsl = swatch.getHsl();
            colors.add(new ColorEntry(red, green, blue, hsl[0], hsl[1],
                    hsl[2], rgb, swatch.getPopulation()));
        }

        // Sorting first means each merge target had at least the population of what it absorbs,
        // since entries are only merged into earlier ones.
        Collections.sort(colors, comparator);

        // Merge similar colors into the most populous one
        for (int i = 0; i < colors.size(); i++) {
            ColorEntry ci = colors.get(i);
            if (ci.visited) {
                continue;
            }
            ci.visited = true;
            for (int j = i + 1; j < colors.size(); j++) {
                ColorEntry cj = colors.get(j);
                if (cj.visited) {
                    continue;
                }
                // For example (30, 0.5, 0.4) absorbs (45, 0.6, 0.6): the differences 15, 0.1 and
                // 0.2 are all under their limits, so its population is added.
                if (Math.abs(ci.hue - cj.hue) < 20f && Math.abs(ci.saturation - cj.saturation) < 0.2f && Math.abs(ci.lightness - cj.lightness) < 0.3f) {
                    cj.visited = true;
                    ci.population = ci.population + cj.population;
                }
            }
            // The first entry is always added, so a non-empty input always yields a color.
            filteredColors.add(ci);
        }

        int dominant = Color.BLACK;
        if (filteredColors.size() > 0) {
            ColorEntry ce = filteredColors.get(0);
            // A light top color gives way to the first color with more than half its population
            if (ce.isLight == 1) {
                for (int i = 1; i < filteredColors.size(); i++) {
                    // A later entry wins when it has more than half the light entry's merged
                    // population. With 100 on top, 60 wins (100 < 120) but 40 does not (100 < 80
                    // fails). The first match wins, light or not.
                    if (ce.population < filteredColors.get(i).population * 2) {
                        ce = filteredColors.get(i);
                        break;
                    }
                }
            }
            dominant = ce.rgb;
        }
        colors.clear();
        filteredColors.clear();
        return dominant;
    }

    public static int getDominantColor(Bitmap bitmap) {
        int dominantColor = Color.BLACK;

        if (bitmap != null) {
            Palette palette = Palette.from(bitmap).clearFilters().addFilter(NeutralColorFilter.instance).generate();

            // Stays the vibrant swatch if every candidate below is near gray, so a non-null gray
            // vibrant swatch can still be chosen.
            Palette.Swatch dominantSwatch = palette.getVibrantSwatch();

            // Pick the first swatch that is not deemed to be near gray
            if (!isNearGray(palette.getMutedSwatch())) {
                dominantSwatch = palette.getMutedSwatch();
            } else if (!isNearGray(palette.getLightMutedSwatch())) {
                dominantSwatch = palette.getLightMutedSwatch();
            } else if (!isNearGray(palette.getVibrantSwatch())) {
                dominantSwatch = palette.getVibrantSwatch();
            } else if (!isNearGray(palette.getLightVibrantSwatch())) {
                dominantSwatch = palette.getLightVibrantSwatch();
            } else if (!isNearGray(palette.getDarkVibrantSwatch())) {
                dominantSwatch = palette.getDarkVibrantSwatch();
            } else if (!isNearGray(palette.getDarkMutedSwatch())) {
                dominantSwatch = palette.getDarkMutedSwatch();
            }

            if (dominantSwatch != null) {
                dominantColor = dominantSwatch.getRgb();
            } else {
                // Reached only when the vibrant swatch is null and no candidate passed the gray
                // test.
                dominantColor = DominantColorUtils.findDominantColor(palette.getSwatches());
            }
        }
        return adjustForDisplay(dominantColor);
    }

    private static int adjustForDisplay(int anchorColor) {
        float[] hsv = new float[3];
        Color.colorToHSV(anchorColor, hsv);
        //lower the brightness
        if (hsv[2] > 0.92F && (hsv[0] >= 50.0F && hsv[0] <= 180.0F)) {
            hsv[2] = 0.92F;
        }
        //increase the saturation
        if (hsv[1] < 0.35D && hsv[1] > 0.1D && (hsv[2] > 0.05D)) {
            hsv[1] = 0.4F;
        }
        return Color.HSVToColor(hsv);
    }

    private static boolean isNearGray(Palette.Swatch swatch) {
        if (swatch == null) {
            // A missing swatch counts as gray so the selection chain moves on to the next
            // candidate.
            return true;
        }

        int argb = swatch.getRgb();
        float[] hslArray = new float[3];
        android.support.v4.graphics.ColorUtils.colorToHSL(argb, hslArray);

        // return true if the saturation is less than 0.05
        return hslArray[1] < 0.05f;
    }

    public static class ColorEntry {
        public int red;
        public int green;
        public int blue;
        public float hue;
        public float saturation;
        public float lightness;
        public int rgb;
        public int population;
        /**
         * 1 when lightness exceeds 0.5, else 0; only the top merged entry's flag is read.
         */
        public int isLight;
        /**
         * Set on merge targets and absorbed entries alike; the outer loop skips absorbed ones.
         */
        public boolean visited;

        public ColorEntry(int red, int green, int blue, float hue, float
                saturation, float lightness, int rgb, int population) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.hue = hue;
            this.saturation = saturation;
            this.lightness = lightness;
            this.rgb = rgb;
            this.population = population;
            this.isLight = lightness > 0.5f ? 1 : 0;
            this.visited = false;
        }
    }

    private static class PopulationComparator implements Comparator<ColorEntry> {
        @Override
        public int compare(ColorEntry a, ColorEntry b) {
            return compareByPopulation(a, b);
        }

        public int compareByPopulation(ColorEntry a, ColorEntry b) {
            // Larger populations sort first.
            return b.population - a.population;
        }
    }
}
