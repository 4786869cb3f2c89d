/*
 * Checks that the manifest's launcher activity is the splash, and that tapping its skip button
 * starts the web shell activity and finishes the splash. A server is started before each test and
 * stopped after it.
 */
package com.vellevio.testsystemapp;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private BackendServer server;

    @Before
    public void startServer() {
        server = BackendServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launcherSplashSkipsToTheWebShell() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Guards the manifest: the launcher entry must name SplashScreens.
        assertEquals(SplashScreens.class.getName(), launch.getComponent().getClassName());

        SplashScreens splash = TestSupport.firstRun();
        // Tapping skip must not wait for the countdown; the wait below returns once any activity
        // has been started.
        splash.findViewById(R.id.tiaoguo_but).performClick();
        TestSupport.waitUntil("the web shell", () -> shadowOf(splash).peekNextStartedActivity() != null);

        assertEquals(KDGActvity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, splash.isFinishing());
    }
}
