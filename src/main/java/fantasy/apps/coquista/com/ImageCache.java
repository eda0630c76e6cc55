package fantasy.apps.coquista.com;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * The app's cache of loaded asset images, keyed by asset path and bounded to an eighth of the
 * memory the app may use.
 */
public final class ImageCache {
    private static ImageCache instance;
    private final LruCache<String, BitmapDrawable> cache;

    private ImageCache() {
        cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String asset,
                                 BitmapDrawable image) {
                return image.getBitmap().getByteCount();
            }
        };
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null)
            instance = new ImageCache();
        return instance;
    }

    /**
     * Returns the cached image of the asset, or null after starting the task that loads it.
     */
    public BitmapDrawable get(String asset,
                              ImageLoadTask task) {
        BitmapDrawable image = cache.get(asset);
        if (image == null)
            task.execute();
        return image;
    }

    void put(String asset,
             BitmapDrawable image) {
        cache.put(asset, image);
    }
}
