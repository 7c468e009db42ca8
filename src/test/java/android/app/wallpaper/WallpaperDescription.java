package android.app.wallpaper;

/**
 * Host fix, not app code: Robolectric 4.18.1's ShadowWallpaperManager declares members of this API 36 type, which
 * the SDK 35 android-all jar lacks, so WallpaperManager fails to load (NoClassDefFoundError) under Robolectric.
 * This empty class lets the shadow load; nothing uses it.
 */
public final class WallpaperDescription {
}
