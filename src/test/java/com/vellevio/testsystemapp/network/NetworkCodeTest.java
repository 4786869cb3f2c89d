/*
 * Robolectric tests run the app's upload and request code against a local backend server started
 * and stopped around each test. A main-looper handler copies every Message it receives into
 * messages, and the tests poll that list with TestSupport.waitUntil until the expected count
 * arrives, then check each message's what and obj. The error-toast test stops the server and
 * switches Android's reported network on and off, so one failed request gives two different
 * toasts.
 */
package com.vellevio.testsystemapp.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vellevio.testsystemapp.TestSupport;
import com.vellevio.testsystemapp.service.impl.RequestToServer;
import com.vellevio.testsystemapp.service.impl.UploadFileServiceImpl;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import okhttp3.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's own network code (service.impl, network) against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class NetworkCodeTest {

    /**
     * Login address on the backend server, used for both a successful reply and the failing
     * requests.
     */
    private static final String LOGIN = "http://api.server.example:8091/app/android_user_appLogin2.action";

    private BackendServer server;
    private Activity activity;
    private final List<Message> messages = new ArrayList<>();
    private Handler handler;

    @Before
    public void setUp() {
        server = BackendServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied because the platform recycles the original after
                // handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        };
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void uploadFileReportsEachOutcomeAsMessage20() throws Exception {
        String url = "http://zp.server.example/zp/androidUserVideo_andriodUploadUserVideo.action";
        List<String> types = Arrays.asList("mp4", "3gp");
        Map<String, String> params = new HashMap<>();
        params.put("myVideoName", "春游");
        params.put("discern", "1");
        // The text file has a type outside the list; clip.MP4 passes with an upper-case extension,
        // 77 bytes long.
        File refused = new File(activity.getFilesDir(), "notes.txt");
        Files.write(refused.toPath(), new byte[10]);
        File video = new File(activity.getFilesDir(), "clip.MP4");
        Files.write(video.toPath(), new byte[77]);
        UploadFileServiceImpl service = new UploadFileServiceImpl();

        service.uploadFile(handler, new File(activity.getFilesDir(), "gone.mp4").getPath(), types, params, url);
        service.uploadFile(handler, refused.getPath(), types, params, url);
        // The missing file and the wrong type each end in message 20, in the order of the calls.
        TestSupport.waitUntil("two refusals", () -> messages.size() == 2);
        assertMessage(0, 20, "文件不存在");
        assertMessage(1, 20, "文件类型错误");

        service.uploadFile(handler, video.getPath(), types, params, url);
        TestSupport.waitUntil("the server's answer", () -> messages.size() == 3);
        // The server's reply names the file, its size and the myVideoName value, and the uploads
        // folder holds all 77 bytes.
        assertMessage(2, 20, "上传成功: clip.MP4 (77 bytes), 春游");
        assertEquals(77, new File(server.uploadsDir(), "clip.MP4").length());
    }

    @Test
    public void requestToServerHandsOnTheReplyOrTheError() {
        Map<String, String> params = new HashMap<>();
        params.put("loginname", "student01");
        params.put("passwd", "pass1234");
        // The exact body the backend returns for this login.
        String reply = "{\"uid\":\"10001\",\"loginname\":\"student01\"}";
        RequestToServer<String> request = new RequestToServer<>();
        final String[] got = new String[1];

        request.requestWithCallback(LOGIN, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                got[0] = "error " + e;
            }

            @Override
            public void onResponse(String response, int id) {
                got[0] = response;
            }
        });
        TestSupport.waitUntil("the callback", () -> got[0] != null);
        assertEquals(reply, got[0]);

        request.requestWithHandler(LOGIN, params, handler);
        TestSupport.waitUntil("the reply", () -> messages.size() == 1);
        // A success reaches the handler as SUCCESS with the body as obj.
        assertMessage(0, RequestToServer.SUCCESS, reply);

        request.requestWithHandler("http://api.server.example:8091/app/unknown.action", params, handler);
        TestSupport.waitUntil("the error", () -> messages.size() == 2);
        assertEquals(RequestToServer.FAILURE, messages.get(1).what);
        // An unknown action gets a 404, reported as FAILURE whose text contains the status.
        assertTrue(messages.get(1).obj.toString(), messages.get(1).obj.toString().contains("404"));
    }

    @Test
    public void errorToastTellsANetworkFaultFromATimeout() {
        // With the server stopped, the toast depends only on whether Android reports a network.
        server.stop(); // nothing answers: every request fails
        for (boolean connected : new boolean[]{true, false}) {
            setNetwork(connected);
            String expected = connected ? "请求服务超时" : "网络异常";

            // The reset makes waitUntil wait for this request's own toast.
            ShadowToast.reset();
            new RequestToServer<String>().requestWithCallback(LOGIN, new HashMap<String, String>(),
                    new NetCallBack("test", activity));
            TestSupport.waitUntil("NetCallBack's toast", () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(expected, ShadowToast.getTextOfLatestToast());

            // CallBackInfoLogic, as its caller SimpleBitmapCallBackLogic joins it: closes the dialog, then toasts
            ShadowToast.reset();
            Dialog dialog = new Dialog(activity);
            dialog.show();
            new RequestToServer<Bitmap>().request("http://features.server.example/picture/guide.png",
                    new SimpleBitmapCallBackLogic(activity, dialog, "test"));
            TestSupport.waitUntil("CallBackInfoLogic's toast", () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(expected, ShadowToast.getTextOfLatestToast());
            // The failure closes the dialog passed to the callback as well as toasting.
            assertFalse(dialog.isShowing());
        }
    }

    /** Gives Android an active network (or none) and sends the broadcast that MyApplication's receiver takes. */
    private void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network or none.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling runs the receiver, whose static isConnected() then matches the state just set.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(connected, NetworkBroadcastReceiver.isConnected());
    }

    private void assertMessage(int index, int what, String text) {
        assertEquals(what, messages.get(index).what);
        assertEquals(text, messages.get(index).obj);
    }
}
