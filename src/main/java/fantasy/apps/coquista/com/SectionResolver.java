package fantasy.apps.coquista.com;

import android.content.Context;
import android.content.res.Resources;

import java.util.Arrays;

/**
 * Finds the app section that an activity belongs to. Section NNN lists its activity class names
 * in the array resource activity_NNN_classes.
 */
public final class SectionResolver {
    /**
     * Returns the number of the first section whose array names the context's class, or -1.
     */
    public static int getSectionId(Context context) {
        Resources resources = context.getResources();
        String className = context.getClass().getName();
        for (int section = 0; ; section++) {
            int arrayId = resources.getIdentifier(String.format("activity_%03d_classes", section),
                    "array", context.getPackageName());
            if (arrayId == 0)
                return -1;
            if (Arrays.asList(resources.getStringArray(arrayId)).contains(className))
                return section;
        }
    }
}
