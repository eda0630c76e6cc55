/*
 * Hands the intent to the given activity's startActivity and adds no checks of its own.
 */
package fantasy.apps.coquista.com;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's activities.
 */
public final class ActivityLauncher {
    public static void start(Activity activity,
                             Intent intent) {
        activity.startActivity(intent);
    }
}
