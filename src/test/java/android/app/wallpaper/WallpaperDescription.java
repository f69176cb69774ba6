package android.app.wallpaper;

/**
 * Test host's part, not the app's: Robolectric 4.18.1's wallpaper shadow names this SDK 36 class,
 * which the SDK 35 jar lacks, so WallpaperManager cannot load without this empty stand-in.
 */
public final class WallpaperDescription {
}
