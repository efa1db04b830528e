package android.app.wallpaper;

/**
 * Host part for the tests: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in
 * its method signatures, so under SDK 35 every WallpaperManager call fails with
 * NoClassDefFoundError until some class of this name can be loaded.
 */
public final class WallpaperDescription {
}
