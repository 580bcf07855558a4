package android.app.wallpaper;

/**
 * Stand-in for an SDK 36 class that the SDK 35 Android jar lacks. Robolectric 4.18.1's
 * WallpaperManager shadow names it in a method, so without it WallpaperManager can't load at sdk 35.
 */
public final class WallpaperDescription {
}
