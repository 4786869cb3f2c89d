/*
 * Robolectric tests of the video flow. They cover the recorder screen's hold-to-record button and
 * tap-to-focus, and the player screen's tap-to-pause, pause and resume, volume keys, looping and
 * errors. setUp makes every shadow MediaPlayer report a 2000 ms duration and collects each player
 * in the order it is created, so tests can reach the one the activity made. Time moves only
 * through the main looper, so hold and idleFor stand in for real seconds of recording.
 */
package com.vellevio.testsystemapp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.media.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.vellevio.testsystemapp.*;
import com.vellevio.testsystemapp.webview.KDGWebviewX5Kernel;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** MDRecorder2 on the camera stand-in, and VideoPlayerActivity on Robolectric's MediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public class RecorderPlayerTest {

    private BackendServer server;
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        server = BackendServer.start();
        // MediaInfo(2000, 0) means a 2000 ms duration and no preparation delay, whatever the data
        // source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void touch(Activity recorder, int action, float y) {
        // Each event is at x 40 and the given y, with down time 0.
        recorder.findViewById(R.id.btn_press).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 40, y, 0));
    }

    /** Holds the record button for the given time, slides to y, lets go. */
    private static void hold(Activity recorder, long millis, float y) {
        // Every hold presses at y 400; the second test releases at 380, 370 or 400 to reach the
        // too-short, cancelled and kept cases.
        touch(recorder, MotionEvent.ACTION_DOWN, 400);
        idleFor(millis);
        touch(recorder, MotionEvent.ACTION_MOVE, y);
        touch(recorder, MotionEvent.ACTION_UP, y);
    }

    private static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Builds the activity from the very intent that was started, so its extras, such as the
        // path, carry over.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The player on a small file of any bytes, prepared. */
    private static ActivityController<VideoPlayerActivity> play() throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "v.mp4");
        // The bytes do not matter, because the info provider above decides the duration.
        Files.write(video.toPath(), new byte[] {1, 2, 3});
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().putExtra("path", video.getPath())).setup();
        // Runs the prepare and start callbacks so playback has begun when the controller is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    @Test
    public void recordButtonTakesAVideoThatIsPlayedAndUploaded() throws Exception {
        TestSupport.firstRun();
        KDGActvity kdg = Robolectric.buildActivity(KDGActvity.class).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) ((KDGWebviewX5Kernel) kdg.findViewById(R.id.ww)).getView();
        ((JsTojava) shadowOf(web).getJavascriptInterface("webviewOnBlack")).startChoose("r1");
        // The chooser dialog that startChoose shows starts the recorder through choose_b.
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_b).performClick();
        MDRecorder2 recorder = started(kdg, MDRecorder2.class);
        touch(recorder, MotionEvent.ACTION_DOWN, 400);
        idleFor(15000);
        // After 15 s of a 30 s maximum the bar holds 0.5, read by reflection from the progress
        // view.
        assertEquals(0.5f, ReflectionHelpers.getField(recorder.findViewById(R.id.record_progress), "progress"), 0.01f);
        idleFor(14900);
        // At 29.9 s nothing has started yet, so recording runs the full 30 s.
        assertNull(shadowOf(recorder).peekNextStartedActivity());
        idleFor(200); // the bar is full at 30 s
        assertEquals("编码中...", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.load)).getText().toString());
        TestSupport.waitUntil("the player", () -> shadowOf(recorder).peekNextStartedActivity() != null);
        assertEquals(30000, recorder.mediaObject.i(), 100);
        VideoPlayerActivity player = started(recorder, VideoPlayerActivity.class);
        File mp4 = new File(player.getIntent().getStringExtra("path"));
        assertEquals(recorder.mediaObject.d(), mp4.getPath());
        assertTrue(players.get(0).isPlaying());

        // The title button opens a dialog whose confirm uploads the file with that title; the
        // server's reply names the file, its size and the title.
        player.findViewById(R.id.titleRight).performClick();
        Dialog title = ShadowDialog.getLatestDialog();
        ((EditText) title.findViewById(R.id.iput_text_d)).setText("录的");
        title.findViewById(R.id.confirm).performClick();
        TestSupport.waitUntil("the reply", player::isFinishing);
        assertEquals("上传成功: " + mp4.getName() + " (" + mp4.length() + " bytes), 录的", ShadowToast.getTextOfLatestToast());
        // The player's result code goes to the recorder, which then sets 50 as its own result;
        // feeding 50 to the shell reloads its web view once.
        shadowOf(recorder).receiveResult(player.getIntent(), shadowOf(player).getResultCode(), null);
        assertEquals(50, shadowOf(recorder).getResultCode());
        shadowOf(kdg).receiveResult(recorder.getIntent(), 50, null);
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void recorderDropsShortAndCancelledPartsAndReportsAFailedEncoding() {
        ActivityController<MDRecorder2> controller = Robolectric.buildActivity(MDRecorder2.class).setup();
        MDRecorder2 recorder = controller.get();

        hold(recorder, 2900, 380);
        assertEquals("录制时间太短", ShadowToast.getTextOfLatestToast());
        hold(recorder, 1000, 370);
        assertEquals("取消录制", ShadowToast.getTextOfLatestToast());
        // Neither the too-short nor the cancelled hold leaves a part behind.
        assertTrue(recorder.mediaObject.getParts().isEmpty());

        new File(recorder.mediaObject.d()).mkdirs(); // the mp4 cannot be written
        hold(recorder, 3100, 400);
        TestSupport.waitUntil("the failure", () -> recorder.getString(R.string.record_video_transcoding_faild).equals(ShadowToast.getTextOfLatestToast()));
        // The encoding dialog is closed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        recorder.startTime -= MDRecorder2.MAX_DURATION; // as if 30 s went by: a press after a kept part is taken too
        hold(recorder, 3100, 400);
        // Two parts: the one from the failed encoding and this one.
        assertEquals(2, recorder.mediaObject.getParts().size());
        TestSupport.waitUntil("the second failure", () -> !ShadowDialog.getLatestDialog().isShowing());
        File take = new File(recorder.mediaObject.m().mediaPath);
        assertTrue(take.exists());
        // The back button deletes the take's file before finishing.
        recorder.findViewById(R.id.title_back).performClick();
        assertFalse(take.exists());
        assertTrue(recorder.isFinishing());

        File mp4 = new File(recorder.mediaObject.d()); // an encoding that ends after the screen is gone
        mp4.delete();
        hold(recorder, 3100, 400);
        // The screen is destroyed while encoding still runs; the test then waits for the mp4 and
        // lets 200 ms pass, so late callbacks meet a destroyed activity.
        controller.pause().stop().destroy();
        TestSupport.waitUntil("the mp4", mp4::isFile);
        TestSupport.runFor(200);

        List<android.hardware.Camera.Area> areas = new ArrayList<>();
        // Records the focus areas passed in; the result is false, since addAll returns true when
        // the list changes.
        recorder.recorder = new OvMediaRecorderNative() {
            @Override
            public boolean a(android.hardware.Camera.AutoFocusCallback callback, List<android.hardware.Camera.Area> a) {
                return !areas.addAll(a);
            }
        };
        View preview = recorder.findViewById(R.id.surfaceView);
        preview.layout(0, 0, 400, 800);
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0));
        // The 400x800 preview maps to camera space -1000..1000: x 300/400 = 0.75 gives 500 and y
        // 200/800 = 0.25 gives -500, and the focus rect has its lower right corner there.
        assertEquals(new android.graphics.Rect(500 - recorder.focusWidth, -500 - recorder.focusHeight, 500, -500), areas.get(0).rect);
    }

    @Test
    public void playerPausesOnTapKeepsPositionFollowsVolumeKeysLoopsAndFinishes() throws Exception {
        ActivityController<VideoPlayerActivity> controller = play();
        VideoPlayerActivity player = controller.get();
        MediaPlayer media = players.get(0);
        assertTrue(media.isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.loading).getVisibility());
        player.findViewById(R.id.videoview).performClick();
        // A tap pauses playback and shows play_status; a second tap resumes and hides it.
        assertFalse(media.isPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.play_status).getVisibility());
        player.findViewById(R.id.videoview).performClick();
        assertTrue(media.isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.play_status).getVisibility());

        idleFor(500);
        controller.pause();
        int position = media.getCurrentPosition();
        idleFor(500);
        controller.resume();
        assertTrue(media.isPlaying());
        // The position saved on pause comes back on resume, within 50 ms.
        assertEquals(position, media.getCurrentPosition(), 50);

        ((AudioManager) player.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        // One key press raises the stream from 9 to 10; the player sets its volume to level over
        // the stream maximum, 15 in Robolectric, so 10/15.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(10 / 15f, shadowOf(media).getLeftVolume(), 0.001f);

        idleFor(2000);
        // Reaching the 2000 ms end makes a new MediaPlayer instead of seeking the old one.
        assertEquals(2, players.size());
        assertTrue(players.get(1).isPlaying());
        shadowOf(players.get(1)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(player.isFinishing());
        // An error finishes the screen without creating a third player.
        assertEquals(2, players.size());

        player = play().get();
        player.findViewById(R.id.titleLeft).performClick();
        assertTrue(player.isFinishing());
        assertTrue(Robolectric.buildActivity(VideoPlayerActivity.class).setup().get().isFinishing()); // no path
    }
}
