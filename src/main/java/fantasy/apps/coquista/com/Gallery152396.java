/*
 * Shows a grid or list of photo thumbnails taken from the app's assets, and lets the user open one
 * in a content viewer, set it as the wallpaper, or share it. onCreate registers a wallpaper-change
 * receiver, works out square column sizes from the display and attaches PhotoAdapter. The
 * adapter's view holders send taps to openContent and build a context menu whose group ids choose
 * the branch in onContextItemSelected. Setting a wallpaper first checks the external-storage write
 * permission and keeps the photo in pendingPosition until the grant arrives. It then either
 * streams the asset into WallpaperManager, or exports it to the public Pictures folder, registers
 * it in MediaStore and offers an attach-data chooser. wallpaperPending is shared with
 * WallpaperReceiver, so that only changes started here show a success toast.
 */
package fantasy.apps.coquista.com;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery152396
        extends AndromoActivity
        implements ItemClickListener {

    /**
     * User permission request code definition (EXTERNAL_STORAGE_WRITE).
     */
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 2;
    /**
     * Whether setting wallpaper is enabled.
     */
    private static boolean wallpaperEnabled = !BuildFlags.isWallpaperUnsupported();
    /**
     * Whether share command is enabled.
     */
    private static boolean shareEnabled = true;


    /**
     * Used to check whether the material theme is active.
     */
    private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();


    /**
     * Created in onCreate only when the layout has a recycler view; it stays null otherwise.
     */
    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Current section id
     */
    int sectionId = -1;
    /**
     * Last index position accessed.
     */
    private int lastIndex = -1;
    /**
     * permission
     */
    int permissionRequestCode;
    /**
     * Photo chosen for the wallpaper while the permission request is in flight; it is stored
     * before the permission check so the asynchronous grant in onRequestPermissionsResult sets the
     * right photo.
     */
    private int pendingPosition;
    /**
     * Set while a wallpaper change started from this activity is pending.
     */
    private boolean wallpaperPending = false;
    /**
     * Receiver for wallpaper change broadcasts.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Side length in pixels of each square thumbnail, computed in onCreate from the display size
     * and passed to PhotoAdapter.
     */
    private int columnWidth = 0;
    private int columnCount = 0;

    /**
     * 0 = list, 1 = grid.
     */
    private int layoutType = 1;

    /**
     * Exports the photo at position and returns uri for the exported file, returns null on
     * error.
     */
    private Uri exportPhoto(int position,
                            boolean forWallpaper) {
        // An empty path means the photo_files entry at this position is blank, so there is nothing
        // to export.
        String photoPath = getPhotoPath(position);
        if (photoPath == "")
            return null;
        Uri uri = Uri.parse(photoPath);
        if (uri == null)
            return null;

        // Last segment of the asset path, for example "Gallery152396/gallery_23/sunset.png" gives
        // "sunset.png".
        String filename = uri.getLastPathSegment();
        // The extension keeps its leading dot, for example "sunset.png" gives ".png". A name
        // without a dot has an empty extension.
        int dot = filename != null ? filename.lastIndexOf(".") : -1;
        String extension = dot >= 0 ? filename.substring(dot) : "";
        // For a wallpaper the base name is always "wallpaper"; the source extension is kept when a
        // file name exists, so "sunset.png" becomes "wallpaper" plus ".png", otherwise ".jpg" is
        // used.
        if (forWallpaper) {
            if (filename != null && !filename.equals("")) {
                filename = "wallpaper";
            } else {
                filename = "wallpaper";
                extension = ".jpg";
            }
        } else {
            // A normal export keeps the asset's own name and falls back to "image.jpg" only when
            // no name could be read.
            if (filename == null || filename.equals("")) {
                filename = "image";
                extension = ".jpg";
            }
        }


        File storageDir;
        // From API 8 the public Pictures directory is asked for directly; older versions build the
        // same location by hand under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "C\u00f3mo conquistar y enamorar");
        } else {
            storageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "C\u00f3mo conquistar y enamorar");

        }

        if (!storageDir.exists())
            storageDir.mkdirs();

        File outputFile;
        Uri outputUri;

        String outputPath = storageDir.getAbsolutePath();

        if (outputPath != null)
            outputPath = uniqueFileName(outputPath, filename, extension);
        if (outputPath != null) {
            outputUri = Uri.parse(outputPath);
            if (outputUri != null)
                outputFile = new File(outputUri.getPath());
            else {
                outputFile = null;
            }
        } else {
            outputUri = null;
            outputFile = null;
        }

        if (outputFile != null) {
            try {
                // openFd opens the asset by its path inside the packaged assets; after the copy,
                // the scan broadcast asks the media scanner to index the new file so other apps
                // can list it.
                AssetFileDescriptor fd = getResources().getAssets().openFd(photoPath);
                copyAsset(fd,
                        outputFile);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // The uri is returned even if the copy threw, because the IOException is only logged; null
        // comes back only when no photo path or output path could be formed.
        return outputUri;

    }

    /**
     * Open item in content viewer activity.
     */
    @Override
    public final void openContent(int position) {
        try {
            // The viewer activity is found by name at run time; if the class cannot be loaded, the
            // tap does nothing.
            Class<?> classDefinition = Class.forName("fantasy.apps.coquista.com.Gallery152396_Content");

            //Create the intent to open content activity
            Intent i = new Intent(this, classDefinition);
            //Add any flags to intent
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            //Add bundle parameters, parameters are always passed through bundle
            i.putExtra("index_position", position);

            // The position goes under the extra key "index_position", and CLEAR_TOP clears any
            // activities stacked above an existing instance of the viewer.
            ActivityLauncher.start(this, i);
        } catch (ClassNotFoundException e) {
            //Do nothing, class not found
        }
    }

    /**
     * Find mediastore reference of a particular file in media store, or
     * insert one. Returns null if the file does not exist.
     */
    private static Uri findMediaUri(Context context,
                                    File imageFile) {
        //Find the image. Create entry if not found
        String imageFilePath = imageFile.getAbsolutePath();

        // Only the row id is needed, because the content uri is built from the images collection
        // uri plus that id.
        String[] columns = {MediaStore.Images.Media._ID};

        // Sample filter: "_data=? and bucket_display_name=? and description=?", with 
        // search strings "/path/file.png", "myAlbum", "the album description".
        String filter = MediaStore.Images.Media.DATA + "=? ";

        // The match is on the DATA column, that is, the file's absolute path, bound through the
        // single "?" placeholder.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns,      // Columns to retrieve
                filter,       // Columns to filter by
                new String[]{imageFilePath}, // Values for the "?" placeholders
                null);        // sort order

        // The id of the first matching row is appended to the images collection uri; for example
        // id 42 gives that uri with "/42" on the end.
        if (cursor != null && cursor.moveToFirst()) {
            //Reference found
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            if (cursor != null)
                cursor.close();
            // With no row and no file on disk there is nothing to register, so callers receive
            // null and must check for it.
            if (!imageFile.exists()) {
                //No image
                return null;
            }
            //Not found, entry has to be made
            ContentValues values = new ContentValues();
            // Inserting a row that holds only the file path registers the file and returns the new
            // row's content uri.
            values.put(MediaStore.Images.Media.DATA, imageFilePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /**
     * Checks if file can be placed on specific folder or if not, adds a number
     * next to the filename to make it unique.
     */
    private static String uniqueFileName(String folder,
                                         String filename,
                                         String extension) {
        // Tries the plain name first, then appends 1, 2, … until unused; with "wallpaper.jpg" and
        // "wallpaper1.jpg" present, the result ends in "wallpaper2.jpg".
        String newname = filename + extension;
        File newfile = new File(folder, newname);
        int counter = 0;
        while (newfile.exists()) {
            counter++;
            newname = filename + counter + extension;
            newfile = new File(folder, newname);
        }
        return "file://" + folder + File.separator + newname;
    }

    /**
     * Copy asset to external file.
     */
    private static void copyAsset(AssetFileDescriptor fd,
                                  File newfile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {

            // Copies in 8 KB chunks until read returns -1 at end of stream, writing only the bytes
            // actually read each time.
            byte[] buffer = new byte[8192];

            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(newfile));

            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The exception is logged and then rethrown, so exportPhoto's catch still sees the
            // failure.
            throw e;
        } finally {
            // Both streams are closed even after an error; an IOException from close is rethrown
            // and replaces any exception already in flight.
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }

    }

    /**
     * Returns photo path for given index. If path is not available an empty
     * string is returned.
     */
    private String getPhotoPath(int position) {
        // Indexes in this full-size array must line up with the thumbnail array used by
        // PhotoAdapter, since the same adapter position is used for both; a position outside the
        // array throws.
        String[] photoFiles = getResources().getStringArray(R.array.Gallery152396_photo_files);
        if (!photoFiles[position].equals(""))
            return "Gallery152396/gallery_23/" + photoFiles[position];
        else
            return "";

    }


    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery152396_activity_title);
    }

    /**
     * Returns analytics activity type.
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * @return whether this class is content activity class or a container class.
     */
    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Checks if parent activity is reachable.
     */
    @Override
    protected boolean isParentReachable() {
        // Up navigation to the parent is offered only while the material theme is active.
        return themeHelper.isThemeActive(this, "material");
    }


    /**
     * This implementation activates support for the toolbar in this activity.
     */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the adapter position and the group id picks the action, both set in
        // onCreateContextMenu: 1 sets the wallpaper, 3 shares.
        final int position = item.getItemId();
        if (position == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                //Menu item for content index position 'position' was selected
                if (wallpaperEnabled) {
                    //call set as wallpaper
                    permissionRequestCode = PERMISSION_WRITE_EXTERNAL_STORAGE;
                    pendingPosition = position;
                    // With the permission already held, the wallpaper is set at once; otherwise
                    // either a rationale dialog or a direct request follows, and both end in
                    // onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            // Show an explanation to the user asynchronously. After the user
                            // sees the explanation, the permission is requested again.

                            String message = getString(R.string.file_save_permission_request);

                            // One listener serves both buttons; only the positive button requests
                            // the permission, so Cancel leaves the wallpaper unchanged.
                            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        ActivityCompat.requestPermissions(Gallery152396.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                    }

                                }

                            };
                            new AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, okListener)
                                    .setNegativeButton(android.R.string.cancel, okListener)
                                    .create()
                                    .show();

                        } else {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this, new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    PERMISSION_WRITE_EXTERNAL_STORAGE
                            );

                        }
                    } else
                        setAsWallpaper(pendingPosition);
                }
                return true;

            case 2:

                //Menu item for content index position 'position' was selected

                return true;

            case 3:

                //Menu item for content index position 'position' was selected
                if (shareEnabled) {
                    Intent result = null;
                    if (shareEnabled) {
                        result = new Intent(Intent.ACTION_SEND);
                        // The MIME type is always declared as image/jpeg, whatever the asset's
                        // extension.
                        result.setType("image/jpeg");
                        String photoPath = getPhotoPath(position);
                        if (photoPath == "")
                            result = null;
                        else {
                            // The asset is shared through the app's file asset provider authority,
                            // with the asset path appended, for example
                            // ".../FileAssetProvider/Gallery152396/gallery_23/sunset.png".
                            Uri uri = Uri.parse("content://fantasy.apps.coquista.com.provider.FileAssetProvider/" + photoPath);
                            result.putExtra(Intent.EXTRA_STREAM, uri);
                            result = Intent.createChooser(result, getString(R.string.share_using));
                        }
                    }
                    // result is null only when the position had no photo path, and then nothing is
                    // started.
                    if (result != null) startActivity(result);
                }
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * Listen for wallpaper changes
         */

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The receiver is registered once per instance here and unregistered in onDestroy, so it
        // is live for the activity's whole lifetime.
        this.registerReceiver(wallpaperReceiver, filter);

        //Resolve sectionId
        if (sectionId == -1) {
            // -1 marks a section id that has not been resolved yet.
            sectionId = SectionResolver.getSectionId(this);
        }

        /*
         * Set up toolbar if available
         */
        setToolbarTitle(R.string.Gallery152396_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            // Column width starts at a third of the shorter display side. For 1080x1920: min(360,
            // 640) = 360, and 1080/360 gives exactly 3 columns of 360.
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            int xsize = display.getWidth() / 3;
            int ysize = display.getHeight() / 3;
            columnWidth = Math.min(xsize, ysize);
            columnCount = display.getWidth() / columnWidth;
            // The column count is rounded up when the width doesn't divide evenly. For 1920x1080:
            // width 360, 1920/360 = 5.33, so the count goes from 5 to 6.
            if (columnCount < (double) display.getWidth() / columnWidth) {
                columnCount++;
            }
            // The width is recomputed from the final count, so the columns fill the display:
            // 1920/6 = 320 in the landscape example.
            columnWidth = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);

            RecyclerView.LayoutManager layoutManager;
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            // The local variable shadows the field, so it is copied into the field here for later
            // use.
            this.layoutManager = layoutManager;
            recyclerView.setLayoutManager(layoutManager);
            // The same square size is used for thumbnails in list layout as in grid layout.
            adapter = new PhotoAdapter(this, columnWidth, this);
            if (layoutType == 1) {
                // Space between spans.
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0f));
            }
            recyclerView.setAdapter(adapter);
        }

        /*
         * Set up delayed ad space if available
         */
        AdBannerLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reloads the delayed ad.
     */
    @Override
    public void onDelayedAdLoad() {
        //Load delayed ad again
        super.onDelayedAdLoad();
        AdBannerLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver must not be unregistered twice.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Called when an options item is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when an activity is interrupted or stopped. If implementing this
     * method, call always super.onPause(). We are using default implementation
     * currently.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Handle the results from the file ops request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // Both request paths use this code, so this handles the result of either one;
            // pendingPosition still holds the photo picked from the menu.
            case PERMISSION_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, set the pending wallpaper.
                    setAsWallpaper(pendingPosition);

                }
                return;
            }

            default:
                // Request codes this activity does not use are passed up to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Called after onCreate has finished, use to restore UI state
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called when the Activity is starting. This is where most initialization
     * should go, when implementing this method, call always super.onStart(). We
     * are using default implementation.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Perform any final cleanup before an activity is destroyed.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Sets the photo at position as wallpaper. If Android sdk version is
     * 9 and above, uses chooser assign wallpaper to the phone.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            // Below Gingerbread, and only when the helper doesn't prefer a chooser, the asset is
            // streamed straight into WallpaperManager; every other case goes through the
            // export-and-attach path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.preferChooser()) {
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    try {
                        // The flag is raised before setStream so the wallpaper-changed broadcast
                        // that follows produces the success toast; it is cleared on failure so
                        // that a later, unrelated change shows no toast.
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(photoPath);
                        WallpaperManager wpm = WallpaperManager.getInstance(this);
                        try {
                            wpm.setStream(stream);
                        } finally {
                            // The stream is closed in finally so it is released even if setStream
                            // throws.
                            stream.close();
                        }
                        getActivityTitleForAnalytics();

                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

            } else {
                attachOrSetWallpaper(position);
            }
        }
    }

    /**
     * Set and attach photo specified on position to the system.
     */
    private void attachOrSetWallpaper(int position) {
        if (wallpaperEnabled) {
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                // wallpaperEnabled is true here, so the export is named "wallpaper" plus an
                // optional counter and the source extension.
                Uri uri = exportPhoto(position, wallpaperEnabled);
                File file = new File(uri.getPath());
                // The attach intent needs a MediaStore content uri rather than a file path, so the
                // exported file is looked up or inserted.
                Uri data = findMediaUri(this, file);
                if (data != null) {
                    // ACTION_ATTACH_DATA with a chooser lets the user pick which app applies the
                    // image, and the grant flags let that app read the uri.
                    Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    attachIntent.setDataAndType(data, "image/*");
                    attachIntent.putExtra("mimeType", "image/*");
                    attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent apply = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                    apply.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(apply);
                        return;
                    } catch (ActivityNotFoundException e) {

                        // When no app can handle the attach intent, a fallback from
                        // WallpaperHelper is tried first; without one, the asset is streamed
                        // straight into WallpaperManager, as in setAsWallpaper.
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.startFallback(this);
                            return;
                        } else {
                            try {
                                if (photoPath != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream stream = getResources().getAssets().open(photoPath);
                                        WallpaperManager wpm = WallpaperManager.getInstance(this);
                                        try {
                                            wpm.setStream(stream);
                                        } finally {
                                            stream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ioe) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                            } catch (NullPointerException npe) {
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adapter that shows one square thumbnail per entry of the photo index array, drawing each
     * through the shared ImageCache.
     */
    public static final class PhotoAdapter
            extends RecyclerView.Adapter {
        /**
         * Application resources
         */
        Resources resources;
        /**
         * Read once in the constructor; its length is the item count, and its order must match the
         * full-size photo array.
         */
        String[] photoFiles;
        /**
         * Photo array to use
         */
        int photoArrayResId = R.array.Gallery152396_photo_index_files;
        private ItemClickListener clickListener;
        private final LayoutInflater inflater;
        private int thumbnailWidth;
        private ImageCache imageCache = null;

        public PhotoAdapter(Context context,
                            int thumbnailWidth,
                            ItemClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = resources.getStringArray(photoArrayResId);
            this.thumbnailWidth = thumbnailWidth;
            this.clickListener = clickListener;

        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        /**
         * Bind photo to ui.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
                                           int position) {
            ThumbnailViewHolder holder = (ThumbnailViewHolder) viewHolder;
            if (holder == null || holder.thumbnail == null) {
                return;
            }
            // Thumbnails use the same asset folder prefix as getPhotoPath, but come from the index
            // array.
            String asset = "Gallery152396/gallery_23/" + photoFiles[position];
            ImageLoadTask task = new ImageLoadTask(holder.thumbnail,
                    asset);
            // The tag is set before the lookup and cleared only when the cache returns a drawable
            // at once; on a miss the tag stays and the load is left to the task given to the
            // cache.
            holder.thumbnail.setTag(asset);
            BitmapDrawable image = imageCache.get(asset, task);
            if (image != null) {
                holder.thumbnail.setImageDrawable(image);
                holder.thumbnail.setTag(null);
            }
        }


        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            // Every holder gets the same square width and the activity as its click listener.
            return new ThumbnailViewHolder(view, thumbnailWidth, clickListener);
        }

        /**
         * Static holder that sends taps and context-menu creation for one thumbnail back to the
         * activity through the outer static flags and the listener.
         */
        public static final class ThumbnailViewHolder
                extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener listener;

            public ThumbnailViewHolder(View itemView,
                                       int scaledWidth,
                                       ItemClickListener listener) {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);
                // The context menu is attached only when at least one of its two actions is
                // enabled.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Square params of scaledWidth on each side; being LinearLayout params, they
                    // assume the thumbnail's parent in index_grid_entry is a LinearLayout.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(scaledWidth, scaledWidth);
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // The adapter position indexes both photo arrays and is passed on to
                    // openContent.
                    int position = getAdapterPosition();
                    listener.openContent(position);
                }
            }

            /**
             * Build context menu
             */
            @Override
            public final void onCreateContextMenu(ContextMenu menu,
                                                  View v,
                                                  ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each item's id and the action becomes its group (1
                // wallpaper, 3 share), which is how onContextItemSelected decodes the choice.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled)
                    menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
                if (shareEnabled)
                    menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
            }
        }

    }

    /**
     * Inner rather than static so it can read and clear the activity's wallpaperPending flag.
     */
    final class WallpaperReceiver
            extends BroadcastReceiver {
        /**
         * Called when the wallpaper changes. Shows a confirmation if the change
         * was started from this activity.
         */
        @Override
        public final void onReceive(Context context,
                                    Intent intent) {
            // Shows the success toast only for a change this activity started, then clears the
            // flag, so each request shows at most one toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

}
