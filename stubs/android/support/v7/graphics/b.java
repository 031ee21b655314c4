/*
 * Stand-in for the obfuscated name of android.support.v7.graphics.Palette (support 28.0.0), wrapping
 * the real palette: static a(bitmap, n) is generate; b(), c(), e(), f() are the vibrant,
 * light vibrant, dark vibrant and dark muted swatches; b.c is Palette.Swatch with a() as getRgb.
 */
package android.support.v7.graphics;

import android.graphics.Bitmap;

public class b {
    private final Palette palette;

    private b(Palette palette) {
        this.palette = palette;
    }

    public static b a(Bitmap bitmap, int numColors) {
        return new b(Palette.from(bitmap).maximumColorCount(numColors).generate());
    }

    public c b() {
        return c.of(palette.getVibrantSwatch());
    }

    public c c() {
        return c.of(palette.getLightVibrantSwatch());
    }

    public c e() {
        return c.of(palette.getDarkVibrantSwatch());
    }

    public c f() {
        return c.of(palette.getDarkMutedSwatch());
    }

    public static class c {
        private final Palette.Swatch swatch;

        private c(Palette.Swatch swatch) {
            this.swatch = swatch;
        }

        static c of(Palette.Swatch swatch) {
            return swatch == null ? null : new c(swatch);
        }

        public int a() {
            return swatch.getRgb();
        }
    }
}
