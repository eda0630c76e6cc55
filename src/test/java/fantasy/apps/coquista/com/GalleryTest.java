/*
 * Robolectric tests of the gallery screen. Each test launches the app through its launcher intent,
 * waits for the thumbnails, then drives taps, long presses and the two-item menu, and checks
 * started intents, broadcasts, written files and MediaStore rows. Before each test, the MediaStore
 * authority is bound to DeviceMediaStore so that inserts carrying a _data path are indexed. Every
 * interaction is followed by idle(), so work posted to the main looper runs before any assertion.
 */
package fantasy.apps.coquista.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private static final String FOLDER = "Gallery152396/gallery_23/";
    /**
     * These are row positions in the long-press menu dialog, as longPressShowsMenu checks.
     */
    private static final int WALLPAPER = 0, SHARE = 1;

    /**
     * Starts the activity that the manifest marks MAIN/LAUNCHER and waits for its thumbnails.
     */
    static Gallery152396 launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the launch intent, so the cast below fails unless the manifest's
        // launcher is Gallery152396.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through creation to a resumed, visible state.
        Gallery152396 gallery = (Gallery152396) Robolectric.buildActivity(launcher, intent).setup().get();
        // Polls up to 250 times, 20 ms apart, so it waits about 5 seconds. The sleep lets the
        // loaders' background threads run, and idle() delivers their results. If the time runs out
        // it still returns, and the caller's assertions then fail.
        for (int i = 0; i < 250 && loadedThumbnails(gallery) < gallery.adapter.getItemCount(); i++) {
            Thread.sleep(20);
            idle();
        }
        return gallery;
    }

    static int loadedThumbnails(Gallery152396 gallery) {
        int loaded = 0;
        for (int i = 0; i < gallery.recyclerView.getChildCount(); i++) {
            ImageView thumbnail = gallery.recyclerView.getChildAt(i).findViewById(R.id.thumbnail);
            // ImageLoadTask.onPostExecute clears the tag when it shows the image, so a tag that is
            // still set means the load has not arrived. Only attached children are counted.
            if (thumbnail.getDrawable() != null && thumbnail.getTag() == null)
                loaded++;
        }
        return loaded;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Long-presses the thumbnail at position and returns the menu dialog that it shows.
     */
    private static AlertDialog longPress(Gallery152396 gallery, int position) {
        // The child index equals the adapter position here because the list is never scrolled.
        gallery.recyclerView.getChildAt(position).performLongClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(Gallery152396 gallery, int position, int menuItem) {
        // Clicks the menu row at menuItem the way a user would. idle() then lets the resulting
        // work run.
        longPress(gallery, position).getListView().performItemClick(null, menuItem, 0);
        idle();
    }

    private static void grantStorage() {
        // Without this grant, the wallpaper action asks for the permission instead of writing a
        // file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static File wallpaperFile(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "C\u00f3mo conquistar y enamorar/" + name);
    }

    private static byte[] read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            // The stream passed in is closed when reading ends, even on failure.
            return stream.readAllBytes();
        }
    }

    /**
     * Returns the intent inside the chooser that the gallery started last.
     */
    private static Intent chosen(Gallery152396 gallery) {
        // getNextStartedActivity removes the intent from the queue, so each call sees the next
        // one, and the call returns null when none is left.
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Asserts that a media scan of file was asked and that the chooser started last is "set as"
     * for the MediaStore entry of file.
     */
    private static void assertSetAsChooser(Gallery152396 gallery, File file) {
        List<Intent> broadcasts = shadowOf(gallery).getBroadcastIntents();
        // Only the most recent broadcast is examined.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(file.getPath(), scan.getData().getPath());
        Intent attach = chosen(gallery);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // removeId strips the trailing row id, so the data must be EXTERNAL_CONTENT_URI followed
        // by an id.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentUris.removeId(attach.getData()));
        // The row is looked up by the id in the last path segment. Its _data must be the file's
        // absolute path, which DeviceMediaStore stores as given on insert.
        try (Cursor cursor = gallery.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA},
                "_id=?", new String[]{attach.getData().getLastPathSegment()}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(file.getAbsolutePath(), cursor.getString(0));
        }
    }

    @Before
    public void useDeviceMediaStore() {
        // Registered again before every test so that each test starts with an empty index.
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    @Test
    public void launchShowsTitleAndThumbnails() throws Exception {
        Gallery152396 gallery = launch();
        assertEquals(gallery.getString(R.string.Gallery152396_activity_title), gallery.getSupportActionBar().getTitle());
        // Every index entry must have a loaded thumbnail, which requires all of them to be on
        // screen.
        assertEquals(gallery.getResources().getStringArray(R.array.Gallery152396_photo_index_files).length, loadedThumbnails(gallery));
        float density = gallery.getResources().getDisplayMetrics().density;
        // Expects a 4 dp gap between the first two cells, which sit side by side. At density 2,
        // for instance, that is 8 px.
        assertEquals(Math.round(4 * density), gallery.recyclerView.getChildAt(1).getLeft() - gallery.recyclerView.getChildAt(0).getRight());
    }

    @Test
    public void tapOpensPhoto() throws Exception {
        Gallery152396 gallery = launch();
        // Tapping the second child must open the content screen with index_position 1.
        gallery.recyclerView.getChildAt(1).performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery152396_Content.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("index_position", -1));

        // Built from the same intent, the content screen reads position 1, whose asset must be
        // photo_02.jpg.
        Activity content = Robolectric.buildActivity(Gallery152396_Content.class, intent).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) content.findViewById(R.id.photo)).getDrawable()).getBitmap();
        Bitmap photo = BitmapFactory.decodeStream(content.getAssets().open(FOLDER + "photo_02.jpg"));
        // sameAs compares the two bitmaps pixel by pixel.
        assertTrue(photo.sameAs(shown));
    }

    @Test
    public void longPressShowsMenu() throws Exception {
        AlertDialog menu = longPress(launch(), 2);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle().toString());
        ListAdapter items = menu.getListView().getAdapter();
        assertEquals(2, items.getCount());
        MenuItem wallpaper = (MenuItem) items.getItem(WALLPAPER), share = (MenuItem) items.getItem(SHARE);
        // The test fixes the group ids at 1 and 3 and gives both items id 2.
        assertEquals(1, wallpaper.getGroupId());
        assertEquals(3, share.getGroupId());
        assertEquals(2, wallpaper.getItemId());
        assertEquals(2, share.getItemId());
    }

    @Test
    public void shareStreamsPhotoThroughProvider() throws Exception {
        Gallery152396 gallery = launch();
        choose(gallery, 0, SHARE);
        Intent send = chosen(gallery);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI uses FileAssetProvider's scheme: the authority, then the asset path.
        assertEquals("content://fantasy.apps.coquista.com.provider.FileAssetProvider/" + FOLDER + "photo_01.jpg", stream.toString());
        // openInputStream goes through FileAssetProvider.openAssetFile, so the bytes must match
        // the asset's bytes exactly.
        assertArrayEquals(read(gallery.getAssets().open(FOLDER + "photo_01.jpg")), read(gallery.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void emptyPhotoEntryDoesNothing() throws Exception {
        grantStorage();
        Gallery152396 gallery = launch();
        // Position 5 is expected to do nothing: neither action starts an activity or writes a
        // file.
        choose(gallery, 5, WALLPAPER);
        choose(gallery, 5, SHARE);
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertFalse(wallpaperFile("wallpaper.jpg").exists());
    }

    @Test
    public void wallpaperExportsNumberedFilesAndStartsSetAsChooser() throws Exception {
        grantStorage();
        Gallery152396 gallery = launch();
        choose(gallery, 0, WALLPAPER);
        assertSetAsChooser(gallery, wallpaperFile("wallpaper.jpg"));
        // A second export in the same test is named wallpaper1.jpg. The fourth child's asset is
        // photo_04.jpg.
        choose(gallery, 3, WALLPAPER);
        assertSetAsChooser(gallery, wallpaperFile("wallpaper1.jpg"));
        assertArrayEquals(read(gallery.getAssets().open(FOLDER + "photo_04.jpg")), read(new FileInputStream(wallpaperFile("wallpaper1.jpg"))));
    }

    @Test
    public void wallpaperAsksForPermissionThenSetsPendingPhoto() throws Exception {
        Gallery152396 gallery = launch();
        choose(gallery, 0, WALLPAPER);
        // Without the grant, the first choice only requests WRITE_EXTERNAL_STORAGE and writes
        // nothing.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(gallery).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(wallpaperFile("wallpaper.jpg").exists());

        // With the rationale flag set, the next choice first shows a support-library dialog, and
        // its positive button requests the permission again.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        choose(gallery, 1, WALLPAPER);
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The request code is taken from the last request so the result below is matched to it.
        int requestCode = shadowOf(gallery).getLastRequestedPermission().requestCode;

        grantStorage();
        // The pending choice from position 1 (photo_02.jpg) is written to wallpaper.jpg, since no
        // earlier file exists.
        gallery.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertSetAsChooser(gallery, wallpaperFile("wallpaper.jpg"));
        assertArrayEquals(read(gallery.getAssets().open(FOLDER + "photo_02.jpg")), read(new FileInputStream(wallpaperFile("wallpaper.jpg"))));
    }

    @Test
    public void wallpaperWrittenDirectlyWhenNoAppTakesChooser() throws Exception {
        grantStorage();
        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // chooser finds no taker and the gallery writes the wallpaper through WallpaperManager.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Gallery152396 gallery = launch();
        choose(gallery, 0, WALLPAPER);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(gallery);
        // The system wallpaper bitmap must now be set.
        assertTrue(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);

        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        // Two WALLPAPER_CHANGED broadcasts must produce exactly one success toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }
}
