package fantasy.apps.coquista.com;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not part of this build: it loads no ad and leaves the ad
 * space empty.
 */
public final class AdBannerLoader {
    public static void load(Activity activity,
                            LinearLayout adLayout) {
    }
}
