/*
 * Drives the splash activity under Robolectric against a local BackendServer and checks what it
 * leaves in the LitePal rows Host, HostUpdate and Config (each read back as id 1), in the pinned
 * shortcut and in the intents it starts. Each test gets a freshly started server from the field
 * initializer, and @After stops whichever server the field holds and clears the backend.data
 * property. Waiting goes through TestSupport, which idles the main looper between polls so replies
 * handled on background threads can reach the main thread.
 */
package com.vellevio.testsystemapp;

import android.content.*;
import android.content.pm.ShortcutManager;
import android.view.KeyEvent;
import android.widget.*;

import com.google.gson.Gson;
import com.vellevio.testsystemapp.config.*;
import com.vellevio.testsystemapp.util.ConstantUtil;
import com.vellevio.testsystemapp.widget.JsTojava;

import org.junit.*;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreensTest {

    /**
     * Absolute path, resolved once against the working directory; its guide.png is the reference
     * the downloaded picture is byte-compared with, and the malformed-reply test copies the whole
     * directory.
     */
    private final File data = new File("stubs/server/data").getAbsoluteFile();
    private BackendServer server = BackendServer.start();

    @After
    public void stopServer() {
        server.stop();
        // Undoes the data-directory redirect made by the malformed-reply test, so later tests in
        // the same JVM use the default data.
        System.clearProperty("backend.data");
    }

    @Test
    public void firstRunMakesConfigRowAndShortcutAndSavesHostRows() {
        SplashScreens splash = TestSupport.firstRun();
        // firstRun only waits for the Host row, and the HostUpdate row comes from a separate
        // reply, so it needs its own wait.
        TestSupport.waitUntil("the HostUpdate row", () -> DataSupport.find(HostUpdate.class, 1) != null);
        Config config = DataSupport.find(Config.class, 1);
        assertEquals(ConstantUtil.KAODEGUO_DIR, config.getRootPath());
        assertEquals(ConstantUtil.BASE_URL, config.getKaoDeGuoUrl());
        // The app name must be the label of the first pinned shortcut.
        assertEquals(splash.getString(R.string.app_name),
                splash.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getShortLabel());
        assertEquals("http://web.server.example/kdg/", DataSupport.find(Host.class, 1).getKdgWebHost());
        assertEquals("服务器地址已更新，请重新登录。", DataSupport.find(HostUpdate.class, 1).getContext());
    }

    /**
     * The first run creates the rows; row 1's kdgWebHost is then overwritten with a stale value,
     * so a second launch can be seen to fetch again when "stale" disappears. That launch must also
     * store the guide picture under rootPath + "picture/guide.png", and a third launch shows it.
     */
    @Test
    public void laterRunRefreshesHostAndSavesGuidePictureShownAtNextStart() throws Exception {
        TestSupport.firstRun();
        ContentValues stale = new ContentValues();
        stale.put("kdgWebHost", "http://stale.example/");
        // Updates only the kdgWebHost column of Host row 1.
        DataSupport.update(Host.class, stale, 1);
        Robolectric.buildActivity(SplashScreens.class).setup();
        // The picture path and the refreshed host arrive by separate replies, so the wait needs
        // both.
        TestSupport.waitUntil("the picture and Host row", () -> !DataSupport.find(Config.class, 1).getPicturePath().isEmpty()
                && !DataSupport.find(Host.class, 1).getKdgWebHost().contains("stale"));
        Config config = DataSupport.find(Config.class, 1);
        assertTrue(config.isFestival());
        assertEquals("http://web.server.example/kdg/festival.action", config.getClickUrl());
        assertTrue(config.getUrl().endsWith("/picture/guide.png"));
        File picture = new File(config.getRootPath() + "picture/guide.png");
        assertEquals(picture.getPath(), config.getPicturePath());
        assertArrayEquals(Files.readAllBytes(new File(data, "guide.png").toPath()), Files.readAllBytes(picture.toPath()));
        // The third launch must put the stored picture in the ImageView as its drawable and leave
        // the view with no background.
        ImageView next = Robolectric.buildActivity(SplashScreens.class).setup().get().findViewById(R.id.splashScreens_Img);
        assertNotNull(next.getDrawable());
        assertNull(next.getBackground());
    }

    @Test
    public void countdownOpensWebShellAtZeroAndKeysAreSwallowed() {
        long start = System.currentTimeMillis();
        SplashScreens splash = Robolectric.buildActivity(SplashScreens.class).setup().get();
        Button skip = splash.findViewById(R.id.tiaoguo_but);
        // The label starts at 跳过5 and must reach 跳过0 before the web shell starts.
        TestSupport.waitUntil("the first tick", () -> skip.getText().toString().equals("跳过5"));
        // The back key's DOWN event must be consumed (return true) and must not finish the
        // activity; the UP is sent only to complete the key pair.
        assertTrue(splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(splash.isFinishing());
        TestSupport.waitUntil("the web shell", () -> shadowOf(splash).peekNextStartedActivity() != null);
        // Measured from before the launch, so the countdown must take at least 5000 ms in real
        // time.
        assertTrue(System.currentTimeMillis() - start >= 5000);
        assertEquals("跳过0", skip.getText().toString());
        assertEquals(KDGActvity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * Launches with a stored picture and a chosen click URL. An https URL must give an ACTION_VIEW
     * intent and leave the dataParameter call text in the static JsTojava.methods. A market: URL
     * must start nothing, so tap returns null.
     */
    @Test
    public void tappingPictureOpensOnlyHttpClickUrlInBrowser() throws Exception {
        server.stop(); // no Host row: no guide reply replaces the clickUrl
        Intent browser = tap("https://web.server.example/kdg/f.action");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://web.server.example/kdg/f.action", browser.getDataString());
        assertEquals("dataParameter('3','https://web.server.example/kdg/f.action')", JsTojava.methods);
        assertNull(tap("market://details?id=x"));
        // JsTojava.methods is static, so it is reset here to keep the value out of later tests.
        JsTojava.methods = "";
    }

    /**
     * Snapshots all three rows, then relaunches twice: once with the server down, and once with
     * replies whose fields hold the wrong JSON types. Each time it waits for the error logs and
     * requires the snapshot to be unchanged.
     */
    @Test
    public void serverErrorOrMalformedReplyLeavesStoredRows() throws Exception {
        TestSupport.firstRun();
        TestSupport.waitUntil("the HostUpdate row", () -> DataSupport.find(HostUpdate.class, 1) != null);
        String rows = rows();
        server.stop();
        Robolectric.buildActivity(SplashScreens.class).setup();
        // logged(tag, "") is true as soon as the tag has any entry, because every message contains
        // the empty string.
        TestSupport.waitUntil("three errors", () -> logged("hosterror", "") && logged("hostUpdateerror", "") && logged("onError", ""));
        assertEquals(rows, rows());

        File copy = Files.createTempDirectory("backend-data").toFile();
        // Copying keeps every other reply and guide.png as they were, so only the three rewritten
        // JSON files differ.
        for (File file : data.listFiles()) {
            Files.copy(file.toPath(), new File(copy, file.getName()).toPath());
        }
        Files.write(new File(copy, "host.json").toPath(), "{\"kdgWebHost\": [1], \"kdgFeaturesHost\": \"http://f.example/\"}".getBytes());
        Files.write(new File(copy, "update-notice.json").toPath(), "{\"enabled\": {}}".getBytes());
        Files.write(new File(copy, "guide.json").toPath(), "{\"festival\": \"yes\", \"picture\": \"guide.png\"}".getBytes());
        // The restarted server is expected to serve from this copy; @After clears the property
        // again.
        System.setProperty("backend.data", copy.getPath());
        server = BackendServer.start();
        Robolectric.buildActivity(SplashScreens.class).setup();
        // Host and HostUpdate must log Gson JsonSyntax errors, and the guide reply must log an
        // error whose message mentions boolean.
        TestSupport.waitUntil("three parse errors", () -> logged("hosterror", "JsonSyntax") && logged("hostUpdateerror", "JsonSyntax")
                && logged("guideerror", "boolean"));
        assertEquals(rows, rows());
    }

    /**
     * Copies guide.png into a fresh temp directory and points Config row 1 at it.
     * saveOrUpdate("id=1") updates row 1 if it exists and inserts it otherwise. The helper then
     * launches the splash, taps the picture and returns the started intent, or null if none was
     * started.
     */
    private Intent tap(String clickUrl) throws Exception {
        File png = new File(Files.createTempDirectory("guide").toFile(), "guide.png");
        Files.copy(new File(data, "guide.png").toPath(), png.toPath());
        Config config = new Config();
        config.setPicturePath(png.getPath());
        config.setClickUrl(clickUrl);
        config.saveOrUpdate("id=1");
        SplashScreens splash = Robolectric.buildActivity(SplashScreens.class).setup().get();
        splash.findViewById(R.id.splashScreens_Img).performClick();
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Serializes the three id-1 rows into one string so a single equality checks every field; a
     * missing row becomes "null".
     */
    private static String rows() {
        Gson gson = new Gson();
        return gson.toJson(DataSupport.find(Host.class, 1)) + gson.toJson(DataSupport.find(HostUpdate.class, 1))
                + "|" + gson.toJson(DataSupport.find(Config.class, 1));
    }

    /**
     * Substring match over every entry logged under the tag.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }
}
