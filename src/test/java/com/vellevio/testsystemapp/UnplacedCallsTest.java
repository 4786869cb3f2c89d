/*
 * Calls app entry points that no screen reaches, each against a fresh BackendServer and a bare
 * Activity used as the Context. The tests cover a video upload, building the notification
 * IntentService, a preferences wrapper, and a bitmap request whose callback must close a dialog.
 * Results are read from toasts, logs, SharedPreferences, the server's upload and data directories,
 * and the delivered Bitmap.
 */
package com.vellevio.testsystemapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;

import com.vellevio.testsystemapp.network.SimpleBitmapCallBackLogic;
import com.vellevio.testsystemapp.service.NotificationService;
import com.vellevio.testsystemapp.service.Sp;
import com.vellevio.testsystemapp.service.impl.RequestToServer;
import com.vellevio.testsystemapp.video.UploadVideo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** Calls that no screen makes, each made once from its own entry. */
@RunWith(RobolectricTestRunner.class)
public class UnplacedCallsTest {

    private BackendServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = BackendServer.start();
        // A plain Activity is enough to serve as Context and toast host for these calls.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void uploadVideoToastsAMissingFileAndPostsAPresentOne() throws Exception {
        String url = "http://zp.server.example/zp/androidUserVideo_andriodUploadUserVideo.action";
        // A path that does not exist must produce the toast and no request.
        UploadVideo.upload(activity, new File(activity.getFilesDir(), "gone.mp4").getPath(), "gone.mp4", url);
        assertEquals("找不到指定文件", ShadowToast.getTextOfLatestToast());

        File video = new File(activity.getFilesDir(), "local.mp4");
        // Writes 1234 zero bytes, so the reply text and the stored file length can both be checked
        // against that size.
        Files.write(video.toPath(), new byte[1234]);
        UploadVideo.upload(activity, video.getPath(), "clip.mp4", url);
        TestSupport.waitUntil("the logged reply", () -> !ShadowLog.getLogsForTag("goBackData").isEmpty());
        assertEquals("上传成功: clip.mp4 (1234 bytes)", ShadowLog.getLogsForTag("goBackData").get(0).msg);
        // The server stores the upload under the name sent (clip.mp4), not the local name
        // local.mp4.
        assertEquals(1234, new File(server.uploadsDir(), "clip.mp4").length());
    }

    @Test
    public void notificationServiceIsMadeAsTheSystemMakesIt() {
        assertNotNull(Robolectric.buildIntentService(NotificationService.class).create().get());
    }

    @Test
    public void spReadsBackAStringFromTheNamedPreferences() {
        // The two Sp constants must map to the preferences file "MarkOutPage" and the key "Mark",
        // as the direct read below shows.
        Sp sp = new Sp(activity, Sp.MARK_OUT_PAGE_PREFS_NAME);
        sp.putString(Sp.MARK_KEY, "page-3");
        assertEquals("page-3", activity.getSharedPreferences("MarkOutPage", Context.MODE_PRIVATE).getString("Mark", null));
        assertEquals("page-3", sp.getString(Sp.MARK_KEY, "none"));
    }

    @Test
    public void simpleBitmapCallBackDeliversTheServersPictureAndClosesTheDialog() {
        Dialog dialog = new Dialog(activity);
        dialog.show();
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals.
        final Bitmap[] got = new Bitmap[1];
        new RequestToServer<Bitmap>().request("http://features.server.example/picture/guide.png",
                new SimpleBitmapCallBackLogic(activity, dialog, "test") {
                    @Override
                    public void handleBitmapResponse(Bitmap response, int id) {
                        got[0] = response;
                        // Calling super keeps the class's own handling, which is what must dismiss
                        // the dialog.
                        super.handleBitmapResponse(response, id);
                    }
                });
        TestSupport.waitUntil("the picture", () -> got[0] != null);
        // Decodes the server's own file, so only the dimensions need to match; pixel data is not
        // compared.
        Bitmap served = android.graphics.BitmapFactory.decodeFile(new File(server.dataDir(), "guide.png").getPath());
        assertNotNull(served);
        assertEquals(served.getWidth() + "x" + served.getHeight(), got[0].getWidth() + "x" + got[0].getHeight());
        assertFalse(dialog.isShowing());
    }
}
