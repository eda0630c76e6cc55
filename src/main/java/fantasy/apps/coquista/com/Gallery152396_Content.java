/*
 * Reads the photo position from the launching intent, looks up the file name in a string array and
 * decodes that asset into the photo view. The remaining methods give fixed answers to the base
 * class's hooks.
 */
package fantasy.apps.coquista.com;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Photo screen opened from the gallery. It shows the entry of Gallery152396_photo_files at the
 * extra "index_position".
 */
public class Gallery152396_Content
        extends AndromoActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, so the layout and the Up arrow are already in place. The
        // title appears because isToolbarEnabled returns true.
        setToolbarTitle(R.string.Gallery152396_activity_title);
        // A missing extra yields 0, the first entry. The position must lie within the array's
        // length.
        int position = getIntent().getIntExtra("index_position", 0);
        String photo = getResources().getStringArray(R.array.Gallery152396_photo_files)[position];
        // An empty entry leaves the photo view with no image.
        if (photo.equals(""))
            return;
        // The same folder as Gallery152396.getPhotoPath.
        try (InputStream in = getAssets().open("Gallery152396/gallery_23/" + photo)) {
            ((ImageView) findViewById(R.id.photo)).setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            // If the asset can't be opened, the error is only printed and the screen stays without
            // a picture. Try-with-resources closes the stream on both paths.
            e.printStackTrace();
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery152396_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Content";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // This is the same array that SectionResolver reads for section 0.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Returning true makes AndromoActivity.onCreate show the Up arrow.
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
}
