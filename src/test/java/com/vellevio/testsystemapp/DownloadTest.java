/*
 * Robolectric tests of the APK update downloads against a local BackendServer, which is started
 * and stopped around each test. Updates are started from the page bridge's newCheckVersion, from
 * LoadService, or from the LoadNotified activity. Each test checks what the user sees: dialogs,
 * toasts, notifications, and the install intent compared by assertInstalls. Tests that stop the
 * server start a new one before asserting, so the @After stop always has a server to stop.
 */
package com.vellevio.testsystemapp;

import android.app.*;
import android.content.*;
import android.os.*;
import android.widget.TextView;

import com.vellevio.testsystemapp.service.LoadService;
import com.vellevio.testsystemapp.updateapp.CheckVersion;
import com.vellevio.testsystemapp.widget.JsTojava;
import com.vellevio.testsystemapp.widget.LoadNotified;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

import static com.vellevio.testsystemapp.VersionUpdateTest.assertInstalls;
import static com.vellevio.testsystemapp.VersionUpdateTest.settle;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.*;
import static org.robolectric.Shadows.shadowOf;

/** CheckVersion.downloadApk, LoadService with DialogGX, and LoadNotified. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /** Where CheckVersion and LoadService keep the file: app name + the offered fileName. */
    private final File kept = new File(Environment.getExternalStorageDirectory(), "TestSystemAppkaodeguo_v20.apk");
    private BackendServer server;

    @Before
    public void startServer() { server = BackendServer.start(); }

    @After
    public void stopServer() { server.stop(); }

    /** The page's newCheckVersion: the handler is told of the newer version (message 1). */
    private void checkFromThePage() {
        TestSupport.firstRun();
        // A one-element array lets the anonymous handler pass the message back; Message.obtain
        // copies it because the original may be recycled once handleMessage returns.
        Message[] told = new Message[1];
        new JsTojava(buildActivity(Activity.class).setup().get(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                told[0] = Message.obtain(msg);
            }
        }).newCheckVersion();
        settle();
        assertEquals(1, told[0].what);
    }

    @Test
    public void checkVersionDownloadsWithProgressAndInstalls() throws Exception {
        checkFromThePage();
        // The file must not exist yet, so the test exercises the download path rather than the
        // kept-file path.
        assertFalse(kept.exists());
        CheckVersion.downloadApk(false);
        // downloadApk(false) shows a ProgressDialog at once; after settle() the dialog must be
        // dismissed and the install intent started.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        settle();
        assertFalse(progress.isShowing());
        assertInstalls(shadowOf(app).getNextStartedActivity(), kept, server);
    }

    @Test
    public void checkVersionKeptFileMismatchAndFailedDownload() throws Exception {
        checkFromThePage();
        // A byte-identical copy of the server's update.apk counts as already downloaded: install
        // starts at once and no dialog is shown.
        Files.copy(new File(server.dataDir(), "update.apk").toPath(), kept.toPath());
        CheckVersion.downloadApk(false);
        assertInstalls(shadowOf(app).getNextStartedActivity(), kept, server);
        assertNull("no download", ShadowDialog.getLatestDialog());

        // Three bytes cannot match the expected md5, so downloadApk offers a re-download instead
        // of installing.
        Files.write(kept.toPath(), new byte[]{1, 2, 3});
        CheckVersion.downloadApk(false);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("\nmd5不一致，是否重新下载\n", shadowOf(offer).getMessage());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Confirming the offer downloads the real file over the broken one, and install then goes
        // ahead.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertInstalls(shadowOf(app).getNextStartedActivity(), kept, server);

        // With the server down, downloadApk(true) has to end in the retry prompt instead of an
        // install.
        server.stop();
        CheckVersion.downloadApk(true);
        settle();
        server = BackendServer.start();
        assertEquals("\n文件下载失败，是否重试？\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Starts LoadService; it asks for the version and downloads a newer one. */
    private Dialog loadServiceDialog() {
        // Start id 1 with flags 0; settle() runs once for the version request and once for the
        // download that follows it.
        buildService(LoadService.class).create().startCommand(0, 1);
        settle();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void loadServiceDownloadsAndDialogInstalls() throws Exception {
        Dialog dialog = loadServiceDialog();
        assertEquals("修复了视频上传的问题；\r\n新增节日引导图；\r\n优化启动速度",
                ((TextView) dialog.findViewById(R.id.context_text)).getText().toString());
        dialog.findViewById(R.id.upgrade).performClick();
        assertInstalls(shadowOf(app).getNextStartedActivity(), kept, server);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadServiceRefusesIncompleteFileClosesAndKnowsLatest() throws Exception {
        Dialog dialog = loadServiceDialog();
        // Corrupting the downloaded file after the dialog appears makes the upgrade button refuse
        // to install and show a toast instead.
        Files.write(kept.toPath(), new byte[]{1, 2, 3});
        dialog.findViewById(R.id.upgrade).performClick();
        assertEquals("文件不完整升级失败", ShadowToast.getTextOfLatestToast());
        dialog = loadServiceDialog();
        dialog.findViewById(R.id.close_view).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Raising the installed versionCode to the offered one means the next check finds nothing
        // newer: the latest dialog is not showing and the up-to-date toast appears.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = server.offeredVersion();
        assertFalse(loadServiceDialog().isShowing());
        assertEquals("当前版本已经是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadNotifiedShowsProgressThenInstall() throws Exception {
        TestSupport.firstRun();
        buildActivity(LoadNotified.class).setup();
        settle();
        // Notification id 1010 carries the download; at 100 percent its title switches to the
        // install prompt, and its content intent is the install intent.
        Notification n = shadowOf(nm).getNotification(1010);
        assertEquals("点击安装", shadowOf(n).getContentTitle());
        assertEquals(100, shadowOf(n).getProgress());
        // LoadNotified saves to a fixed file name in external storage, unlike the name built from
        // the app name and offered file name that CheckVersion and LoadService use.
        assertInstalls(shadowOf(n.contentIntent).getSavedIntent(), new File(Environment.getExternalStorageDirectory(), "KaoDeGuo.apk"), server);
    }

    @Test
    public void loadNotifiedTellsOfAFailedDownload() {
        TestSupport.firstRun();
        // Stopping the server before the activity starts makes the same notification report the
        // failed download in its content text.
        server.stop();
        buildActivity(LoadNotified.class).setup();
        settle();
        server = BackendServer.start();
        assertEquals("下载失败", shadowOf(shadowOf(nm).getNotification(1010)).getContentText());
    }
}
