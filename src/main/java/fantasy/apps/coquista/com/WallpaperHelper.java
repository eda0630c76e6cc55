package fantasy.apps.coquista.com;

import android.app.Activity;
import android.content.Intent;

/**
 * How a photo becomes the wallpaper: through the "set as" chooser, and where no app takes it,
 * through a fallback picker if the build has one.
 */
public final class WallpaperHelper {
    /**
     * The chooser is preferred over writing the wallpaper directly.
     */
    public static boolean preferChooser() {
        return true;
    }

    /**
     * This build has no fallback, so the wallpaper is written directly.
     */
    public static boolean hasFallback() {
        return false;
    }

    /**
     * Opens the system's wallpaper picker.
     */
    public static void startFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
