package fantasy.apps.coquista.com;

/**
 * Switches fixed when the app is built.
 */
public final class BuildFlags {
    /**
     * Setting a photo as wallpaper is supported in this build.
     */
    public static boolean isWallpaperUnsupported() {
        return false;
    }
}
