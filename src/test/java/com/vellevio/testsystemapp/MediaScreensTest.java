package com.vellevio.testsystemapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.vellevio.testsystemapp.util.FileUtils;
import com.vellevio.testsystemapp.widget.JsTojava;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import backend.BackendServer;

import static android.media.MediaMetadataRetriever.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Photo upload and the video lists, on pictures and videos in a MediaStore provider and on disk. */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

    private BackendServer server;
    private final SQLiteDatabase media = SQLiteDatabase.create(null);
    private final File sd = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() {
        server = BackendServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (String t : new String[] {"images", "video"}) {
            media.execSQL("create table " + t + " (_data, title, _display_name, mime_type, _size, duration, date_modified)");
        }
        ContentProvider store = new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                String id = u.getPathSegments().size() > 3 ? u.getLastPathSegment() : null;
                return media.query(u.getPathSegments().get(1), p, id == null ? s : "rowid=?", id == null ? a : new String[] {id}, null, null, o);
            }
            public Bundle call(String method, String path, Bundle extras) { // the media scanner
                Bundle out = new Bundle();
                out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        media.insert("images", null, row(path, "image/jpeg", 0, 0, 0))));
                return out;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        store.attachInfo(sdContext(), info);
        ShadowContentResolver.registerProviderInternal("media", store);
    }

    private static Context sdContext() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        media.close();
    }

    private static ContentValues row(String path, String mime, long size, long duration, long date) {
        ContentValues row = new ContentValues();
        row.put("_data", path);
        row.put("title", new File(path).getName().replaceAll("\\..*", ""));
        row.put("_display_name", new File(path).getName());
        row.put("mime_type", mime);
        row.put("_size", size);
        row.put("duration", duration);
        row.put("date_modified", date);
        return row;
    }

    private static File write(File file, Bitmap picture) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (picture == null) {
                out.write(file.getName().getBytes());
            } else {
                picture.compress(file.getName().endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        return file;
    }

    private static void clear(File dir) {
        File[] inside = dir.listFiles();
        for (int i = 0; inside != null && i < inside.length; i++) {
            clear(inside[i]);
        }
        dir.delete();
    }

    private String picture(String path, int w, int h) throws IOException {
        String file = write(new File(sd, path), Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)).getPath();
        media.insert("images", null, row(file, path.endsWith("png") ? "image/png" : "image/jpeg", 0, 0, 0));
        return file;
    }

    /** A small file of any bytes, with a frame for its thumbnail. */
    private void video(String path, String mime, long size, long duration, long date) throws IOException {
        String file = write(new File(sd, path), null).getPath();
        media.insert("video", null, row(file, mime, size, duration, date));
        ShadowMediaMetadataRetriever.addMetadata(file, METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(file, METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(file, METADATA_KEY_DURATION, "" + duration);
        ShadowMediaMetadataRetriever.addFrame(file, duration * 500, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
    }

    static JsTojava page(KDGActvity kdg) {
        return (JsTojava) shadowOf((android.webkit.WebView) kdg.webView.getView()).getJavascriptInterface("webviewOnBlack");
    }

    private static <T extends Activity> T started(Activity from, Class<T> type) {
        if (from == null) {
            return Robolectric.buildActivity(type).setup().get();
        }
        assertEquals(type.getName(), shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static View child(AbsListView list, int position) {
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    private static String text(View view, int... ids) {
        String text = "";
        for (int id : ids) {
            text += " " + ((TextView) view.findViewById(id)).getText();
        }
        return text.trim();
    }

    private static BrowsePicturesActivity browse(Activity from) {
        BrowsePicturesActivity browse = started(from, BrowsePicturesActivity.class);
        TestSupport.waitUntil("the picture scan", () -> browse.dirPopupWindow != null);
        return browse;
    }

    private static ImageView cell(BrowsePicturesActivity browse, int position) {
        return child(browse.findViewById(R.id.id_gridView), position).findViewById(R.id.id_item_image);
    }

    private static void upload(LoadPActivity load, String name) {
        ((EditText) load.findViewById(R.id.p_name)).setText(name);
        load.findViewById(R.id.but_upload).performClick();
    }

    @Test
    public void pageUploadsTheChosenPictureCompressed() throws Exception {
        String big = picture("DCIM/Camera/a.jpg", 1000, 2000);
        picture("DCIM/Camera/b.png", 50, 50);
        picture("Pictures/Shots/c.jpg", 50, 50);
        TestSupport.firstRun();
        KDGActvity kdg = Robolectric.buildActivity(KDGActvity.class).setup().get();
        page(kdg).startPhoto("p7");
        LoadPActivity load = started(kdg, LoadPActivity.class);
        load.findViewById(R.id.load_img).performClick();
        BrowsePicturesActivity browse = browse(load);
        assertEquals("Camera 2张", text(browse.getWindow().getDecorView(), R.id.id_choose_dir, R.id.id_total_count));
        assertEquals(3, browse.adapter.getCount());
        assertEquals(browse.getColor(R.color.bg_camera), ((ColorDrawable) cell(browse, 0).getBackground()).getColor());
        cell(browse, browse.adapter.getItem(1).equals("a.jpg") ? 1 : 2).performClick();
        browse.findViewById(R.id.id_confirm).performClick();
        assertEquals(big, shadowOf(browse).getResultIntent().getStringExtra("path"));
        shadowOf(load).receiveResult(browse.getIntent(), shadowOf(browse).getResultCode(), shadowOf(browse).getResultIntent());
        assertTrue(((ImageView) load.findViewById(R.id.load_img)).getDrawable() instanceof BitmapDrawable);

        upload(load, "我的照片");
        TestSupport.waitUntil("the reply", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().matches("上传成功: temp.jpg \\(\\d+ bytes\\), 我的照片"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        BitmapFactory.decodeFile(new File(server.uploadsDir(), "temp.jpg").getPath(), size);
        assertEquals("640x1280", size.outWidth + "x" + size.outHeight);
        assertEquals("kdgForAndroidp7", JsTojava.identifying);
    }

    @Test
    public void browserHoldsOnePictureSwitchesFoldersAndTakesPhotos() throws Exception {
        picture("DCIM/Camera/a.jpg", 50, 50);
        picture("DCIM/Camera/b.png", 50, 50);
        String shot = picture("Pictures/Shots/c.jpg", 50, 50);
        BrowsePicturesActivity browse = browse(null);
        ImageView first = cell(browse, 1);
        first.performClick();
        cell(browse, 2).performClick();
        assertNotNull(first.getColorFilter());
        assertNull(cell(browse, 2).getColorFilter());
        first.performClick();
        assertNull(first.getColorFilter());
        browse.findViewById(R.id.id_confirm).performClick();
        assertEquals("请选择照片", ShadowToast.getTextOfLatestToast());

        browse.findViewById(R.id.id_bottom_ly).performClick();
        assertTrue(browse.dirPopupWindow.isShowing());
        AbsListView dirs = browse.dirPopupWindow.getContentView().findViewById(R.id.id_list_dir);
        assertEquals("Shots 1张", text(child(dirs, 1), R.id.id_dir_item_name, R.id.id_dir_item_count));
        dirs.performItemClick(child(dirs, 1), 1, 1);
        assertFalse(browse.dirPopupWindow.isShowing());
        assertEquals(1f, browse.getWindow().getAttributes().alpha, 0f);
        assertEquals("Shots 1张", text(browse.getWindow().getDecorView(), R.id.id_choose_dir, R.id.id_total_count));
        assertEquals("c.jpg", browse.adapter.getItem(1));

        clear(new File(FileUtils.photoDir).getParentFile()); // no kaodeguo folder yet
        cell(browse, 0).performClick();
        shadowOf(browse.getMainLooper()).idle();
        ShadowActivity.IntentForResult camera = shadowOf(browse).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera app writes the photo into the file behind the uri it is given
        Cursor target = browse.getContentResolver().query(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null, null, null, null);
        target.moveToFirst();
        File photo = write(new File(target.getString(0)), Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        assertEquals(new File(FileUtils.photoDir), photo.getParentFile());
        shadowOf(browse).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(browse.isFinishing());
        assertEquals(photo.getPath(), shadowOf(browse).getResultIntent().getStringExtra("path"));
        assertNotEquals(shot, photo.getPath());
    }

    @Test
    public void uploadNeedsNameAndPictureAndStopsWhenThePictureIsGone() throws Exception {
        TestSupport.firstRun();
        LoadPActivity load = started(null, LoadPActivity.class);
        upload(load, "");
        assertEquals("请输入照片名", ShadowToast.getTextOfLatestToast());
        upload(load, "花");
        assertEquals("请选择照片", ShadowToast.getTextOfLatestToast());

        // a temp.jpg left by an earlier upload must not go up in place of a picture that is gone
        write(new File(FileUtils.photoDir, "temp.jpg"), Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888));
        String gone = picture("DCIM/d.jpg", 50, 50);
        load.findViewById(R.id.load_img).performClick();
        shadowOf(load).receiveResult(new Intent(load, BrowsePicturesActivity.class), Activity.RESULT_OK, new Intent().putExtra("path", gone));
        new File(gone).delete();
        upload(load, "花");
        TestSupport.runFor(500);
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.uploadsDir().list().length);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void videoListShowsTitleTimeAndThumbnail() throws Exception {
        video("Movies/walk.mp4", "video/mp4", 1000, 125000, 2);
        video("DCIM/run.3gp", "video/3gpp", 1000, 61000, 1);
        AbsListView rows = started(null, VideoListActivity.class).findViewById(R.id.video_list);
        TestSupport.waitUntil("the list", () -> rows.getAdapter() != null);
        assertEquals(2, rows.getCount());
        View walk = child(rows, 0);
        assertEquals("walk 2 : 5", text(walk, R.id.video_title, R.id.video_time));
        assertTrue(((ImageView) walk.findViewById(R.id.video_img)).getDrawable() instanceof BitmapDrawable);
        rows.performItemClick(walk, 0, 0);
        assertEquals("点击了walk", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoList2ShowsMp4UpTo400MbByDate() throws Exception {
        AbsListView none = started(null, VideoListActivity2.class).findViewById(R.id.video_list);
        TestSupport.waitUntil("no videos", () -> "没有找到合适的mp4文件".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(none.getAdapter());

        video("Movies/new.mp4", "video/mp4", 419430400L, 5000, 3);
        video("Movies/old.mp4", "video/mp4", 2000, 65000, 1);
        video("Movies/huge.mp4", "video/mp4", 419430401L, 5000, 2);
        video("DCIM/run.3gp", "video/3gpp", 1000, 61000, 0);
        AbsListView rows = started(null, VideoListActivity2.class).findViewById(R.id.video_list);
        TestSupport.waitUntil("the list", () -> rows.getAdapter() != null);
        assertEquals(2, rows.getCount());
        assertEquals("old.mp4 1 : 5", text(child(rows, 0), R.id.video_title, R.id.video_time));
        rows.performItemClick(child(rows, 1), 1, 1);
        assertEquals("大小====419430400", ShadowToast.getTextOfLatestToast());
    }

    private static VideoListActivityFinal videos(Activity from) {
        VideoListActivityFinal list = started(from, VideoListActivityFinal.class);
        TestSupport.waitUntil("the video scan", () -> list.dirPopupWindow != null);
        return list;
    }

    @Test
    public void chooseButtonUploadsAVideoAndReloadsThePage() throws Exception {
        video("Movies/walk.mp4", "video/mp4", 1000, 125000, 2);
        video("Movies/old.mp4", "video/mp4", 2000, 5000, 1);
        video("DCIM/run.mp4", "video/mp4", 1000, 61000, 3);
        TestSupport.firstRun();
        KDGActvity kdg = Robolectric.buildActivity(KDGActvity.class).setup().get();
        page(kdg).startChoose("v1");
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_a).performClick();
        VideoListActivityFinal list = videos(kdg);
        assertEquals("2个", text(list.getWindow().getDecorView(), R.id.id_total_count));
        AbsListView rows = list.findViewById(R.id.video_list);
        assertEquals("old.mp4 0 : 5", text(child(rows, 0), R.id.video_title, R.id.video_time));
        rows.performItemClick(child(rows, 0), 0, 0);
        shadowOf(list.getMainLooper()).idle();
        Dialog title = ShadowDialog.getLatestDialog();
        ((EditText) title.findViewById(R.id.iput_text_d)).setText("我的视频");
        title.findViewById(R.id.confirm).performClick();
        TestSupport.waitUntil("the reply", list::isFinishing);
        assertEquals("上传成功: old.mp4 (7 bytes), 我的视频", ShadowToast.getTextOfLatestToast());
        assertEquals(40, shadowOf(list).getResultCode());
        shadowOf(kdg).receiveResult(list.getIntent(), 40, null);
        assertEquals(1, shadowOf((android.webkit.WebView) kdg.webView.getView()).getReloadInvocations());
    }

    @Test
    public void videoFoldersSkip50MibAndSwitchInThePopup() throws Exception {
        videos(null);
        assertEquals("没有视频", ShadowToast.getTextOfLatestToast());

        video("Movies/a.mp4", "video/mp4", 50 * 1024 * 1024 - 1, 1000, 1);
        video("Movies/b.mp4", "video/mp4", 50 * 1024 * 1024, 1000, 2);
        for (String name : new String[] {"c", "d", "e"}) {
            video("DCIM/" + name + ".mp4", "video/mp4", 10, 1000, 3);
        }
        VideoListActivityFinal list = videos(null);
        assertEquals("3个", text(list.getWindow().getDecorView(), R.id.id_total_count));
        list.findViewById(R.id.id_bottom_ly).performClick();
        assertTrue(list.dirPopupWindow.isShowing());
        AbsListView dirs = list.dirPopupWindow.getContentView().findViewById(R.id.list_view);
        assertEquals("Movies 1个", text(child(dirs, 0), R.id.id_dir_item_name, R.id.id_dir_item_count));
        dirs.performItemClick(child(dirs, 0), 0, 0);
        assertFalse(list.dirPopupWindow.isShowing());
        assertEquals("Movies 1个", text(list.getWindow().getDecorView(), R.id.id_choose_dir, R.id.id_total_count));
        assertEquals("a.mp4", text(child((AbsListView) list.findViewById(R.id.video_list), 0), R.id.video_title));
    }
}
