/*
 * Tests the picture browser, the photo upload screen and three video list screens. They run
 * against an in-memory SQLite database served as the "media" content provider, together with real
 * files under Robolectric's external storage. setUp creates "images" and "video" tables, and the
 * provider chooses a table from the URI's second path segment, answering a single-item URI by
 * rowid. Helpers write files, insert rows through add(), give videos metadata and a frame through
 * ShadowMediaMetadataRetriever, and open screens only after their background scan ends. Uploads go
 * to BackendServer, whose uploads directory the tests then inspect.
 */
package com.vellevio.testsystemapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.content.pm.ProviderInfo;
import android.database.*;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.vellevio.testsystemapp.util.FileUtils;
import com.vellevio.testsystemapp.widget.JsTojava;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;

import backend.BackendServer;

import static android.media.MediaMetadataRetriever.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Photo upload and the video lists, on pictures and videos in a MediaStore provider and on disk. */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

    private BackendServer server;
    /**
     * create(null) gives an in-memory database that lives until tearDown closes it.
     */
    private final SQLiteDatabase media = SQLiteDatabase.create(null);

    @Before
    public void setUp() {
        server = BackendServer.start();
        // External storage is reported as mounted so the screens look for files. One test switches
        // it to unmounted later.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (String t : new String[] {"images", "video"}) {
            // The columns are untyped, which SQLite allows, so any value can be stored. Their
            // order matches the seven values that add() inserts.
            media.execSQL("create table " + t + " (_data, title, _display_name, mime_type, _size, duration, date_modified)");
        }
        ContentProvider store = new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                boolean one = u.getPathSegments().size() > 3;
                return media.query(u.getPathSegments().get(1), p, one ? "rowid=?" : s, one ? new String[] {u.getLastPathSegment()} : a, null, null, o);
            }
            public Bundle call(String method, String path, Bundle extras) { // the media scanner
                Bundle out = new Bundle();
                // The scanned path becomes a new images row, and that row's content URI is
                // returned in EXTRA_STREAM.
                out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, add("images", path, 0, 0, 0)));
                return out;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        store.attachInfo(RuntimeEnvironment.getApplication(), info);
        // With the "media" authority, the MediaStore URIs that the screens use resolve to this
        // provider.
        ShadowContentResolver.registerProviderInternal("media", store);
    }

    @After
    public void tearDown() {
        server.stop();
        media.close();
    }

    private long add(String table, String path, long size, long ms, long date) {
        String name = new File(path).getName();
        // The MIME type comes from the text after the first dot. For example, "a.jpg" in images
        // gives "image/jpeg", "run.3gp" in video gives "video/3gpp", and "e.MP4" gives
        // "video/mp4". Every name passed in must contain a dot.
        String mime = (table.equals("video") ? "video/" : "image/") + name.substring(name.indexOf('.') + 1).toLowerCase().replace("jpg", "jpeg").replace("3gp", "3gpp");
        media.execSQL("insert into " + table + " values (?, ?, ?, ?, ?, ?, ?)", new Object[] {path, name.substring(0, name.indexOf('.')), name, mime, size, ms, date});
        // Returns the new row's rowid, which the provider's call() uses to build the media URI.
        return DatabaseUtils.longForQuery(media, "select last_insert_rowid()", null);
    }

    /** Writes the picture (or, without one, some bytes) to the file. */
    private static String write(File file, Bitmap picture) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (picture == null) {
                // Without a picture, the file's content is its own name, so "a.mp4" is 5 bytes
                // long.
                out.write(file.getName().getBytes());
            } else {
                // Names ending in "png" are written as PNG and all others as JPEG, at quality 90.
                picture.compress(file.getName().endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        return file.getPath();
    }

    private static void delete(File file) {
        // listFiles() is null for a plain file or a missing path, which stops the recursion there.
        // A directory's children are removed before the directory itself.
        File[] inside = file.listFiles();
        for (int i = 0; inside != null && i < inside.length; i++) {
            delete(inside[i]);
        }
        file.delete();
    }

    private String picture(String path, int w, int h) throws IOException {
        // Writes a blank w by h bitmap and records it with zero size, duration and date.
        String file = write(new File(Environment.getExternalStorageDirectory(), path), Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
        add("images", file, 0, 0, 0);
        return file;
    }

    /** A small file of any bytes, with a frame for its thumbnail. */
    private void video(String path, long size, long ms, long date) throws IOException {
        String file = write(new File(Environment.getExternalStorageDirectory(), path), null);
        add("video", file, size, ms, date);
        ShadowMediaMetadataRetriever.addMetadata(file, METADATA_KEY_VIDEO_WIDTH, "32");
        ShadowMediaMetadataRetriever.addMetadata(file, METADATA_KEY_VIDEO_HEIGHT, "24");
        ShadowMediaMetadataRetriever.addMetadata(file, METADATA_KEY_DURATION, "" + ms);
        // The frame is registered at ms * 500 microseconds, which is the midpoint of a video
        // lasting ms milliseconds; walk.mp4 at 125000 ms gets its frame at 62,500,000.
        ShadowMediaMetadataRetriever.addFrame(file, ms * 500, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
    }

    private static KDGActvity page() {
        // firstRun() runs before KDGActvity is built so the page starts from the same state in
        // every test.
        TestSupport.firstRun();
        return Robolectric.buildActivity(KDGActvity.class).setup().get();
    }

    private static JsTojava js(KDGActvity page) {
        // Returns the object the page's WebView exposes to JavaScript as "webviewOnBlack", so
        // tests can call it as page script would.
        return (JsTojava) shadowOf((android.webkit.WebView) page.webView.getView()).getJavascriptInterface("webviewOnBlack");
    }

    /** The activity that from started (or, from null, one the host starts), after its scan. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = from == null ? new Intent() : shadowOf(from).getNextStartedActivity();
        // When a source activity is given, its started intent must target the requested screen.
        assertTrue(from == null || intent.getComponent().getClassName().equals(type.getName()));
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // This depends on the screen showing a dialog during its scan, and it returns only once
        // that dialog is hidden.
        TestSupport.waitUntil("the scan", () -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    private static View child(AbsListView list, int position) {
        // A fixed 1080 by 1920 measure and layout pass makes the list create its child views. The
        // position is an index among the visible children, which matches the adapter position
        // while the list is unscrolled.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    private static String text(Object in, int... ids) {
        View view = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
        String text = "";
        for (int id : ids) {
            // Joins the texts with spaces. For example, choose_dir and total_count give "Camera
            // 2张".
            text += " " + ((TextView) view.findViewById(id)).getText();
        }
        return text.trim();
    }

    private static ImageView cell(Activity browse, int position) {
        return child(browse.findViewById(R.id.id_gridView), position).findViewById(R.id.id_item_image);
    }

    private static void upload(LoadPActivity load, String name) {
        ((EditText) load.findViewById(R.id.p_name)).setText(name);
        load.findViewById(R.id.but_upload).performClick();
    }

    @Test
    public void pageUploadsTheChosenPictureCompressed() throws Exception {
        // Two small pictures go in Camera and one large picture in Shots.
        picture("DCIM/Camera/a.jpg", 50, 50);
        picture("DCIM/Camera/b.png", 50, 50);
        String big = picture("Pictures/Shots/c.jpg", 1000, 2000);
        KDGActvity page = page();
        // The page script's startPhoto("p7") opens LoadPActivity, which is built from the intent
        // the page started.
        js(page).startPhoto("p7");
        LoadPActivity load = Robolectric.buildActivity(LoadPActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        load.findViewById(R.id.load_img).performClick();
        BrowsePicturesActivity browse = open(load, BrowsePicturesActivity.class);
        // Camera is shown first with 2 pictures, but the adapter holds 3 cells, because cell 0 is
        // the camera cell with the bg_camera background.
        assertEquals("Camera 2张 3", text(browse, R.id.id_choose_dir, R.id.id_total_count) + " " + browse.adapter.getCount());
        assertEquals(browse.getColor(R.color.bg_camera), ((ColorDrawable) cell(browse, 0).getBackground()).getColor());
        cell(browse, 1).performClick();
        cell(browse, 2).performClick();
        assertNotNull(cell(browse, 1).getColorFilter());
        assertNull(cell(browse, 2).getColorFilter()); // one picture at a time
        ImageView chosen = cell(browse, 1), mark = ((View) chosen.getParent()).findViewById(R.id.id_item_select);
        // Binding the chosen cell's view to position 2 clears its mark, and binding it back to
        // position 1 restores the mark and the filter. The choice therefore follows the position,
        // not the recycled view.
        browse.adapter.getView(2, (View) chosen.getParent(), null); // its cell bound to another picture, then back
        assertNull(mark.getDrawable());
        browse.adapter.getView(1, (View) chosen.getParent(), null);
        assertNotNull(chosen.getColorFilter());
        assertNotNull(mark.getDrawable());
        // Clicking the chosen cell again deselects it, so confirming with nothing chosen gives the
        // toast.
        cell(browse, 1).performClick();
        browse.findViewById(R.id.id_confirm).performClick();
        assertEquals("请选择照片", ShadowToast.getTextOfLatestToast());
        browse.findViewById(R.id.id_bottom_ly).performClick();
        AbsListView dirs = browse.dirPopupWindow.getContentView().findViewById(R.id.id_list_dir);
        assertEquals("Shots 1张", text(child(dirs, 1), R.id.id_dir_item_name, R.id.id_dir_item_count));
        // Choosing Shots in the directory popup closes the popup and fills the grid with that
        // folder.
        dirs.performItemClick(child(dirs, 1), 1, 1);
        assertFalse(browse.dirPopupWindow.isShowing());
        assertEquals("Shots 1张", text(browse, R.id.id_choose_dir, R.id.id_total_count));
        // Cell 0 is still the camera cell, so cell 1 is the only picture in Shots.
        cell(browse, 1).performClick();
        browse.findViewById(R.id.id_confirm).performClick();
        assertEquals(big, shadowOf(browse).getResultIntent().getStringExtra("path"));
        // The browser's result is handed back to LoadPActivity as the framework would do, and its
        // preview then shows a bitmap.
        shadowOf(load).receiveResult(browse.getIntent(), shadowOf(browse).getResultCode(), shadowOf(browse).getResultIntent());
        assertTrue(((ImageView) load.findViewById(R.id.load_img)).getDrawable() instanceof BitmapDrawable);

        upload(load, "我的照片");
        TestSupport.waitUntil("the reply", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().matches("上传成功: temp.jpg \\(\\d+ bytes\\), 我的照片"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        BitmapFactory.decodeFile(new File(server.uploadsDir(), "temp.jpg").getPath(), size);
        // The 1000 by 2000 source reaches the server as 640 by 1280, scaled by 0.64 with its
        // aspect ratio kept.
        assertEquals("640x1280", size.outWidth + "x" + size.outHeight);
        // identifying holds "kdgForAndroid" followed by the id given to startPhoto.
        assertEquals("kdgForAndroidp7", JsTojava.identifying);
    }

    @Test
    public void cameraCellSavesIntoTheMissingPhotoFolder() throws Exception {
        BrowsePicturesActivity browse = open(null, BrowsePicturesActivity.class);
        // With no pictures in the store, opening the browser gives the toast.
        assertEquals("没有图片", ShadowToast.getTextOfLatestToast());
        // no kaodeguo folder yet; the camera app writes the photo into the file behind the uri it is given
        delete(new File(FileUtils.photoDir).getParentFile());
        cell(browse, 0).performClick();
        // Idling the main looper lets the camera intent be started before the test reads it.
        shadowOf(browse.getMainLooper()).idle();
        Intent camera = shadowOf(browse).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        String photo;
        // The EXTRA_OUTPUT URI resolves through the test provider, and column 0 is the _data path.
        // Writing the bitmap there plays the camera app's part.
        try (Cursor target = browse.getContentResolver().query(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null, null, null, null)) {
            target.moveToFirst();
            photo = write(new File(target.getString(0)), Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        }
        assertEquals(FileUtils.photoDir, new File(photo).getParent());
        // RESULT_OK with no data is enough, because the screen already knows the target path and
        // returns it as "path".
        shadowOf(browse).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(photo, shadowOf(browse).getResultIntent().getStringExtra("path"));

        new File(FileUtils.photoDir, "a/b").mkdirs();
        // clearPhotoDir() removes the folder together with its nested subfolders.
        FileUtils.clearPhotoDir();
        assertFalse(new File(FileUtils.photoDir).exists());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED); // no folder can be made
        // With storage unmounted, savePhoto() returns null instead of a path.
        assertNull(FileUtils.savePhoto(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "p"));
    }

    /** Opens the screen while the media store is held, closes it, then lets its scan end (when done() holds). */
    private void closedBeforeTheScan(Class<? extends Activity> type, java.util.function.Predicate<Activity> done) {
        // The open transaction holds the in-memory database, so the screen's background query
        // cannot complete until endTransaction(), after the activity has already been destroyed.
        media.beginTransaction();
        Activity gone = Robolectric.buildActivity(type).setup().pause().stop().destroy().get();
        media.endTransaction();
        TestSupport.waitUntil("the late scan", () -> done.test(gone));
        // The extra 200 ms gives work posted by the late scan time to run against the destroyed
        // screen.
        TestSupport.runFor(200);
    }

    @Test
    public void uploadNeedsNameAndPictureAndStopsWhenThePictureIsGone() throws Exception {
        LoadPActivity load = Robolectric.buildActivity(LoadPActivity.class).setup().get();
        // The name is checked first and the picture second, as the two toasts show.
        upload(load, "");
        assertEquals("请输入照片名", ShadowToast.getTextOfLatestToast());
        upload(load, "花");
        assertEquals("请选择照片", ShadowToast.getTextOfLatestToast());

        // a temp.jpg left by an earlier upload must not go up in place of a picture that is gone
        write(new File(FileUtils.photoDir, "temp.jpg"), Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888));
        String gone = picture("DCIM/d.jpg", 50, 50);
        load.findViewById(R.id.load_img).performClick();
        shadowOf(load).receiveResult(new Intent(load, BrowsePicturesActivity.class), Activity.RESULT_OK, new Intent().putExtra("path", gone));
        // The chosen picture is deleted after it was picked but before the upload.
        new File(gone).delete();
        upload(load, "花");
        TestSupport.runFor(500);
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        // The upload fails with a toast, the server's uploads directory stays empty and the dialog
        // is dismissed.
        assertEquals(0, server.uploadsDir().list().length);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void videoListShowsTitleTimeAndThumbnail() throws Exception {
        video("Movies/walk.mp4", 1000, 125000, 2);
        video("DCIM/run.3gp", 1000, 61000, 1);
        add("video", write(new File(Environment.getExternalStorageDirectory(), "DCIM/x.mp4"), null), 1, 1, 0); // no frame
        // A first screen is destroyed before its scan ends, and its videos field is still filled
        // afterwards.
        closedBeforeTheScan(VideoListActivity.class, a -> ((VideoListActivity) a).videos != null);
        VideoListActivity list = open(null, VideoListActivity.class);
        AbsListView rows = list.findViewById(R.id.video_list);
        // All three rows are listed, including the video that has no frame.
        assertEquals(3, rows.getCount());
        View walk = child(rows, 0);
        // 125000 ms is 125 seconds, which shows as "2 : 5" with no zero padding.
        assertEquals("walk 2 : 5", text(walk, R.id.video_title, R.id.video_time));
        assertTrue(((ImageView) walk.findViewById(R.id.video_img)).getDrawable() instanceof BitmapDrawable);
        rows.performItemClick(walk, 0, 0);
        assertEquals("点击了walk", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ((Object[]) list.onRetainNonConfigurationInstance()).length); // the screen turns
    }

    @Test
    public void videoList2ShowsMp4UpTo400MbByDate() throws Exception {
        open(null, VideoListActivity2.class);
        assertEquals("没有找到合适的mp4文件", ShadowToast.getTextOfLatestToast());
        // 400 << 20 is 419430400 bytes. That file is kept, while huge.mp4, one byte larger, and
        // the 3gp file are left out, so the list has 2 rows.
        video("Movies/new.mp4", 400 << 20, 5000, 3);
        video("Movies/old.mp4", 2000, 65000, 1);
        video("Movies/huge.mp4", (400 << 20) + 1, 5000, 2);
        video("DCIM/run.3gp", 1000, 61000, 0);
        AbsListView rows = open(null, VideoListActivity2.class).findViewById(R.id.video_list);
        assertEquals(2, rows.getCount());
        // Rows are in ascending date order, so old.mp4 (date 1) comes first, and its 65000 ms
        // shows as "1 : 5".
        assertEquals("old.mp4 1 : 5", text(child(rows, 0), R.id.video_title, R.id.video_time));
        rows.performItemClick(child(rows, 1), 1, 1);
        // Row 1 is new.mp4, and its toast shows the size 419430400.
        assertEquals("大小====419430400", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chooseButtonUploadsAVideoUnder50MibAndReloadsThePage() throws Exception {
        KDGActvity page = page();
        open(null, VideoListActivityFinal.class);
        assertEquals("没有视频", ShadowToast.getTextOfLatestToast());
        video("Movies/a.mp4", (50 << 20) - 1, 65000, 1);
        // a.mp4 is one byte under 50 MiB, so it is kept. b.mp4, at exactly 50 << 20 bytes, is left
        // out.
        video("Movies/b.mp4", 50 << 20, 1000, 2);
        for (String name : new String[] {"c.mp4", "d.mp4", "e.MP4"}) {
            video("DCIM/" + name, 10, 1000, 3);
        }
        // After the late scan finishes on the destroyed screen, its scannedDirs field is null.
        closedBeforeTheScan(VideoListActivityFinal.class, a -> ((VideoListActivityFinal) a).scannedDirs == null);
        // startChoose shows a dialog, and its choose_a button starts VideoListActivityFinal from
        // the page.
        js(page).startChoose("v1");
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_a).performClick();
        VideoListActivityFinal list = open(page, VideoListActivityFinal.class);
        assertEquals("3个", text(list, R.id.id_total_count));
        list.findViewById(R.id.id_bottom_ly).performClick();
        AbsListView dirs = list.dirPopupWindow.getContentView().findViewById(R.id.list_view);
        // Movies counts 1 because b.mp4 is left out.
        assertEquals("Movies 1个", text(child(dirs, 0), R.id.id_dir_item_name, R.id.id_dir_item_count));
        dirs.performItemClick(child(dirs, 0), 0, 0);
        assertFalse(list.dirPopupWindow.isShowing());
        AbsListView rows = list.findViewById(R.id.video_list);
        assertEquals("Movies 1个 a.mp4 1 : 5", text(list, R.id.id_choose_dir, R.id.id_total_count)
                + " " + text(child(rows, 0), R.id.video_title, R.id.video_time));
        rows.performItemClick(child(rows, 0), 0, 0);
        // Clicking a row posts a dialog asking for the title, and idling the looper shows it.
        shadowOf(list.getMainLooper()).idle();
        Dialog title = ShadowDialog.getLatestDialog();
        ((EditText) title.findViewById(R.id.iput_text_d)).setText("我的视频");
        title.findViewById(R.id.confirm).performClick();
        TestSupport.waitUntil("the reply", list::isFinishing);
        // a.mp4 is reported as 5 bytes, the length of its name, and the list finishes with result
        // code 40.
        assertEquals("上传成功: a.mp4 (5 bytes), 我的视频 40", ShadowToast.getTextOfLatestToast() + " " + shadowOf(list).getResultCode());
        // Passing code 40 back to the page makes it reload its WebView once.
        shadowOf(page).receiveResult(list.getIntent(), 40, null);
        assertEquals(1, shadowOf((android.webkit.WebView) page.webView.getView()).getReloadInvocations());
    }
}
