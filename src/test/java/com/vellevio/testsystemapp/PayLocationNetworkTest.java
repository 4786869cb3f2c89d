/*
 * Tests the WeChat pay flow, the pay result entry screen, GDMapPositioning and the network state
 * receiver under Robolectric with a local BackendServer. The WXAPIFactory test hooks record the
 * last PayReq sent, and they are reset after each test together with stopping the server.
 * settle(), shared with VersionUpdateTest, lets pending HTTP replies and main-thread work finish
 * before the assertions run.
 */
package com.vellevio.testsystemapp;

import android.app.*;
import android.content.*;
import android.location.*;
import android.net.*;

import com.tencent.mm.sdk.modelpay.*;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.vellevio.testsystemapp.widget.GDMapPositioning;
import com.vellevio.testsystemapp.widget.JsTojava;
import com.vellevio.testsystemapp.wxapi.WXPayEntryActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Constructor;
import java.net.*;
import java.time.Duration;
import java.util.Map;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static com.vellevio.testsystemapp.VersionUpdateTest.settle;
import static com.vellevio.testsystemapp.network.NetworkBroadcastReceiver.*;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.*;
import static org.robolectric.Shadows.shadowOf;

/** PayActivity, WXPayEntryActivity, GDMapPositioning and the network state receiver. */
@RunWith(RobolectricTestRunner.class)
public class PayLocationNetworkTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void startServer() { server = BackendServer.start(); }

    @After
    public void stopServer() {
        server.stop();
        // Without the reset, a PayReq recorded by one test would still be returned by
        // getLastPayReqForTest in the next.
        WXAPIFactory.resetForTest();
    }

    private PayActivity clickPay() {
        PayActivity pay = buildActivity(PayActivity.class).setup().get();
        pay.findViewById(R.id.q).performClick();
        // Waits for the server's order reply and the PayReq that PayActivity builds from it.
        settle();
        return pay;
    }

    @Test
    public void payButtonSendsTheServersOrderToBilling() throws Exception {
        PayActivity pay = clickPay();
        PayReq req = WXAPIFactory.getLastPayReqForTest();
        // The signature is computed again over the six request fields and must equal req.sign,
        // which shows every field arrived as the server signed it.
        assertEquals(server.paySign(Map.of("appid", req.appId, "partnerid", req.partnerId, "prepayid", req.prepayId,
                "package", req.packageValue, "noncestr", req.nonceStr, "timestamp", req.timeStamp)), req.sign);
        assertNull("unpaid: nothing comes back", shadowOf(pay).getNextStartedActivity());

        // the order is asked at the prepaid action itself
        try (ServerSocket proxy = new ServerSocket(0)) {
            // Port 0 picks a free port, and setting http.proxyPort sends the next request to this
            // socket. Because a request sent to a proxy carries the full URL, its first line shows
            // the exact action that was called.
            System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
            pay.findViewById(R.id.q).performClick();
            try (Socket s = proxy.accept()) {
                assertEquals("GET http://www.app-server.example:8090/kaodeguo2/user/android_wxpay_prepaid.action HTTP/1.1",
                        new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
            }
        }
    }

    @Test
    public void aReplyWithRetcodeSendsNothing() throws Exception {
        PayActivity pay = buildActivity(PayActivity.class).setup().get();
        // The private inner callback has no public constructor, so it is built by reflection and
        // given its outer PayActivity.
        Constructor<?> c = Class.forName(PayActivity.class.getName() + "$MyStringCallback").getDeclaredConstructor(PayActivity.class);
        c.setAccessible(true);
        // PayActivity's own callback, given the server's answer to an order of an unknown commodity
        OkHttpUtils.get().url("http://www.app-server.example:8090/kaodeguo2/user/android_wxpay_prepaid.action?commodity=99")
                .build().execute((StringCallback) c.newInstance(pay));
        settle();
        // No PayReq is recorded, so nothing is sent for billing.
        assertNull(WXAPIFactory.getLastPayReqForTest());
    }

    @Test
    public void payEntryTellsNoListenerWhenUnpaid() {
        boolean[] told = {false};
        WXPayEntryActivity.setWXPayFulfillListen(() -> told[0] = true);
        // The pay response carrying -2 is treated as unpaid: the entry screen finishes and the
        // listener is not called.
        Intent unpaid = PayResp.toIntent(new Intent(app, WXPayEntryActivity.class), -2);
        assertTrue(buildActivity(WXPayEntryActivity.class, unpaid).setup().get().isFinishing());
        assertFalse(told[0]);
    }

    @Test
    public void positioningFillsLocationAndFinishesOk() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(121.25);
        // The simulated GPS fix is set before the screen starts, and idling the looper delivers
        // it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        GDMapPositioning screen = buildActivity(GDMapPositioning.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // The two stores use opposite orders: JsTojava gets "latitude,longitude", while
        // locationInfo keeps "longitude,latitude".
        assertEquals("31.5,121.25", JsTojava.latitudeAndLongitude);
        assertEquals("121.25,31.5", GDMapPositioning.locationInfo.get("经度纬度"));
        assertFinishedOk(screen);
    }

    private static void assertFinishedOk(Activity screen) {
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void positioningWaitsWithoutLocationAndBackFinishesOk() {
        GDMapPositioning screen = buildActivity(GDMapPositioning.class).setup().get();
        // After five seconds without a fix the screen is still waiting and locationInfo is empty,
        // yet pressing back still finishes it with RESULT_OK.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(!screen.isFinishing() && GDMapPositioning.locationInfo.isEmpty());
        screen.onBackPressed();
        assertFinishedOk(screen);
    }

    /** Android's active network becomes the given one (null: none) and the change is broadcast. */
    private void network(int type, NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null state means there is no active network. Otherwise the network info has the given
        // type, reports itself available and carries the given state.
        shadowOf(cm).setActiveNetworkInfo(state == null ? null : ShadowNetworkInfo.newInstance(null, type, 0, true, state));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast to the receiver before the flags are read.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void connectivityBroadcastSetsState() {
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        // The static flags follow each broadcast. A disconnected wifi network clears both
        // isConnected and isWifiConnected, and switching from mobile to wifi clears
        // isMobileConnected.
        assertTrue(isConnected() && isMobileConnected() && !isWifiConnected());
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        assertFalse(isConnected() || isWifiConnected());
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        assertTrue(isConnected() && isWifiConnected() && !isMobileConnected());
    }
}
