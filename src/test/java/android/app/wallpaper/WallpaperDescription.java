// Host shim, test side only: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its methods,
// and the Android 15 framework it runs here lacks it, so WallpaperManager could not be used at all (the app's
// WallpaperGetter failed at start). Nothing creates one.
package android.app.wallpaper;

public final class WallpaperDescription {
    /**
     * Private and empty: no other class can make an instance, and this one never does.
     */
    private WallpaperDescription() {
    }
}
