/*
 * Reuses GalleryTest.launch, draws the window's decor view into an ARGB bitmap, saves it as PNG,
 * then prints the action bar title and the loaded thumbnail count. NATIVE graphics mode renders
 * real pixels, so the saved image shows the drawn screen.
 */
package fantasy.apps.coquista.com;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric (mvn test -Dtest=Launcher): the launcher activity, its
 * thumbnails loaded, the screen saved to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        Gallery152396 gallery = GalleryTest.launch();
        View screen = gallery.getWindow().getDecorView();
        // The size comes from the laid-out decor view. createBitmap throws if either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, whose target folder must
        // already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Title: " + gallery.getSupportActionBar().getTitle());
        System.out.println("Thumbnails shown: " + GalleryTest.loadedThumbnails(gallery));
    }
}
