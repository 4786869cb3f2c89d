/*
 * Robolectric tests drive the app's update check against a local backend server that is started
 * before and stopped after each test. An activity or one of two services asks for the offered
 * version, an update dialog lists the change log, and its upgrade button downloads the file under
 * a progress notification that is replaced by an install notification. settle() is static so other
 * tests can reuse it: it waits for OkHttp to finish, then runs the main looper. Checks read the
 * latest dialog and the notification manager's shadow.
 */
package com.vellevio.testsystemapp;

import android.app.*;
import android.content.*;
import android.os.Environment;
import android.widget.ListView;

import com.vellevio.testsystemapp.dialog.UpdateDialog;
import com.vellevio.testsystemapp.service.version.update.*;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Robolectric.*;
import static org.robolectric.Shadows.shadowOf;

/** VersionUpdate / VersionUpdateHelper / UpdateDialog, from Cs and the two update services. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Same folder and file name that data() builds, so both paths name the file a download writes.
     */
    private final File apk = new File(Environment.getExternalStorageDirectory(), "kaodeguo/app/kaodeguo.apk");
    private BackendServer server;

    @Before
    public void startServer() { server = BackendServer.start(); }

    @After
    public void stopServer() { server.stop(); }

    /** Lets every running request end, then delivers its callbacks. */
    static void settle() {
        // The main looper is idled only after the dispatcher is empty, because callbacks posted to
        // it when a request ends would be missed by an earlier idle.
        TestSupport.waitUntil("the requests", () -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The intent installs the given file, whose content is the server's update file. */
    static void assertInstalls(Intent install, File file, BackendServer server) throws Exception {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Only the path of the data URI is compared, so its scheme is not checked.
        assertEquals(file.getPath(), install.getData().getPath());
        // A byte-for-byte match proves the download stored the server's update.apk unchanged.
        assertArrayEquals(Files.readAllBytes(new File(server.dataDir(), "update.apk").toPath()), Files.readAllBytes(file.toPath()));
    }

    private UpdateDialog shownUpdateDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Yields null when the latest dialog is another kind or has been dismissed, so a non-null
        // result means an update dialog is visible right now.
        return d instanceof UpdateDialog && d.isShowing() ? (UpdateDialog) d : null;
    }

    @Test
    public void csFindsNewerVersionAndUpgradeEndsInInstallNotification() throws Exception {
        // setup() runs the activity through onResume, and the check it starts is only answered
        // after settle().
        buildActivity(Cs.class).setup();
        settle();
        UpdateDialog dialog = shownUpdateDialog();
        ListView log = dialog.findViewById(R.id.newVersionDescription);
        // The server's change log gives three entries, and index 1 is compared by its exact text.
        assertEquals(3, log.getAdapter().getCount());
        assertEquals("新增节日引导图", log.getAdapter().getItem(1));

        dialog.findViewById(R.id.upgrade).performClick();
        // The progress notification is already posted when the click returns, before any download
        // has finished.
        assertFalse(dialog.isShowing());
        assertEquals("下载中...", shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentTitle());
        settle();
        // The finished notification is looked up by the same id, so it has replaced the progress
        // one.
        Notification done = shadowOf(nm).getNotification(VersionUpdateHelper.NOTIFICATION_ID);
        assertEquals("点击安装", shadowOf(done).getContentTitle());
        assertInstalls(shadowOf(done.contentIntent).getSavedIntent(), apk, server);
    }

    @Test
    public void versionUpdateServiceChecksFromTheHostRow() {
        TestSupport.firstRun();
        buildIntentService(VersionUpdateService.class).create().handleIntent();
        settle();
        assertNotNull(shownUpdateDialog());
    }

    @Test
    public void csButtonsStartStopBindAndUnbindTheService() {
        TestSupport.firstRun();
        NewVersionUpdateService service = buildService(NewVersionUpdateService.class).create().get();
        // Binding to the service then hands Cs this instance's binder, so Cs's buttons act on the
        // real service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NewVersionUpdateService.class), service.onBind(null));
        Cs cs = buildActivity(Cs.class).setup().get();
        settle();
        // Closing the first dialog means a later non-null shownUpdateDialog() can only come from a
        // new check.
        shownUpdateDialog().findViewById(R.id.close_view).performClick();

        cs.findViewById(R.id.d).performClick();
        // Unbinding before anything is bound records no unbound connection.
        assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());
        cs.findViewById(R.id.c).performClick();
        settle();
        assertNotNull("the binder's checkForUpdate checks again", shownUpdateDialog());
        cs.findViewById(R.id.d).performClick();
        // After c has bound, d unbinds exactly one connection.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        cs.findViewById(R.id.a).performClick();
        cs.findViewById(R.id.b).performClick();
        assertEquals(service.getClass().getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(service.getClass().getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Starts from valid defaults and lets the consumer change one field, so each refused case
     * differs from a valid one in a single place.
     */
    private static VersionUpdateData data(Consumer<VersionUpdateData> change) {
        VersionUpdateData data = new VersionUpdateData();
        data.setUrl("http://www.app-updates.example/kaodeguo/android_version_getVersion.action");
        data.setSavePath(Environment.getExternalStorageDirectory() + "/kaodeguo/app/");
        data.setVersionCode("1");
        data.setFileName("kaodeguo.apk");
        change.accept(data);
        return data;
    }

    @Test
    public void sameVersionShowsNothingAndBadDataIsRefused() {
        // The installed versionCode is set equal to the offered one, so nothing is newer and no
        // dialog appears.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = server.offeredVersion();
        buildActivity(Cs.class).setup();
        settle();
        assertNull(ShadowDialog.getLatestDialog());

        VersionUpdateHelper helper = new VersionUpdateHelper();
        // A null save path fails with a NullPointerException, https passes, and ftp or a non-.apk
        // file name throws IllegalAccessError.
        assertThrows(NullPointerException.class, () -> helper.validateData(data(d -> d.setSavePath(null))));
        helper.validateData(data(d -> d.setUrl("https://www.app-updates.example/v.action")));
        assertThrows(IllegalAccessError.class, () -> helper.validateData(data(d -> d.setUrl("ftp://www.app-updates.example/v.action"))));
        assertThrows(IllegalAccessError.class, () -> helper.validateData(data(d -> d.setFileName("kaodeguo.zip"))));
    }

    @Test
    public void md5MismatchFailedDownloadCloseAndHttpsAddress() {
        VersionUpdateData data = data(d -> {
            // The download address has no scheme, and the md5 belongs to a different file, so the
            // checksum of the download cannot match.
            d.setDownloadUrl("features.server.example/download/update.apk");
            d.setMd5(server.md5Of("guide.png"));
            d.setUpdateLog("一；\r\n二");
        });
        new VersionUpdateHelper().showUpdateDialog(data, app);
        shownUpdateDialog().findViewById(R.id.close_view).performClick();
        settle();
        // Closing the dialog starts no download: there is no notification and no file.
        assertEquals(0, shadowOf(nm).size());
        assertFalse(apk.exists());

        new VersionUpdateHelper().showUpdateDialog(data, app);
        shownUpdateDialog().findViewById(R.id.upgrade).performClick();
        assertEquals(1, shadowOf(nm).size());
        settle();
        // After the download the mismatching checksum removes the progress notification, and no
        // file is kept.
        assertEquals(0, shadowOf(nm).size());
        assertFalse(apk.exists());

        data.setDownloadUrl("features.server.example/download/missing.apk");
        new VersionUpdateHelper().showUpdateDialog(data, app);
        shownUpdateDialog().findViewById(R.id.upgrade).performClick();
        settle();
        Notification failed = shadowOf(nm).getNotification(VersionUpdateHelper.NOTIFICATION_ID);
        assertEquals("下载失败", shadowOf(failed).getContentText());
        // The failure notification is not ongoing, so the user can swipe it away.
        assertEquals(0, failed.flags & Notification.FLAG_ONGOING_EVENT);

        data.setDownloadUrl("https://features.server.example/download/update.apk");
        new VersionUpdateHelper().showUpdateDialog(data, app);
        // showUpdateDialog leaves an address that already has https as it was given.
        assertEquals("https://features.server.example/download/update.apk", data.getDownloadUrl());
    }
}
