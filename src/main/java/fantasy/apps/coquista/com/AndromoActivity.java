package fantasy.apps.coquista.com;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens. It sets the content view through the subclass and shows the title
 * and the Up arrow in the action bar. Analytics has no service in this build, so its hooks are
 * only declared.
 */
public abstract class AndromoActivity
        extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && isParentReachable()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Sets the screen's layout.
     */
    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    /**
     * Called when a delayed ad is to be loaded again.
     */
    public void onDelayedAdLoad() {
    }

    /**
     * Shows the title in the action bar when the toolbar is enabled.
     */
    protected void setToolbarTitle(int titleId) {
        ActionBar actionBar = getSupportActionBar();
        if (isToolbarEnabled() && actionBar != null) {
            actionBar.setTitle(titleId);
        }
    }

    /**
     * Tells which theme the app uses.
     */
    public static class ThemeHelper {
        /**
         * Whether the application's theme is the one named, for example "material" for a theme
         * resource named Material.
         */
        public boolean isThemeActive(Context context,
                                     String themeName) {
            int theme = context.getApplicationInfo().theme;
            return theme != 0 && context.getResources().getResourceEntryName(theme).equalsIgnoreCase(themeName);
        }
    }
}
