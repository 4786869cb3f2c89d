package com.vellevio.testsystemapp;

import android.os.Looper;

import com.vellevio.testsystemapp.config.Host;

import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared waiting and set-up for the tests. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper, letting background threads and the server work, until the condition holds (10 s at most). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // Ten seconds from the first call, however long each check takes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs main-thread work before every check, so posted callbacks take effect even on
            // the first pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so one that holds at the deadline
            // still passes. fail throws, which ends the loop.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // 20 ms lets background threads and the server make progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown as an assertion failure so callers need no checked exception.
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the background threads run for a while, then runs the main looper. */
    public static void runFor(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's first start: the splash makes Config row 1 and fetches the Host and HostUpdate rows from the server. */
    public static SplashScreens firstRun() {
        SplashScreens splash = Robolectric.buildActivity(SplashScreens.class).setup().get();
        // Only the Host row is awaited. Callers that need the HostUpdate row wait for it
        // themselves.
        waitUntil("the Host row", () -> DataSupport.find(Host.class, 1) != null);
        return splash;
    }
}
