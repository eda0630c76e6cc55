package fantasy.apps.coquista.com;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads an asset image off the main thread into the ImageCache. The image is shown only if the
 * view's tag still names the asset, since the view may have been bound to another one meanwhile.
 */
public class ImageLoadTask
        extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView view;
    private final String asset;
    private final Context context;

    public ImageLoadTask(ImageView view,
                         String asset) {
        this.view = view;
        this.asset = asset;
        this.context = view.getContext().getApplicationContext();
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        InputStream in = null;
        try {
            in = context.getAssets().open(asset);
            BitmapDrawable image = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
            ImageCache.getInstance(context).put(asset, image);
            return image;
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable image) {
        if (image != null && asset.equals(view.getTag())) {
            view.setImageDrawable(image);
            view.setTag(null);
        }
    }
}
