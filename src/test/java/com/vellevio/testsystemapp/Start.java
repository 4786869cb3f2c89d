/*
 * Runs the app from its launcher activity under Robolectric with native graphics, either as a
 * JUnit test or from main. main starts the server, runs the single test through JUnitCore and
 * exits with 0 or 1. run walks three screens and hands each one to show, which prints its visible
 * texts, the newest unprinted dialog and the latest toast, and writes a PNG of the decor view. The
 * static shownDialog carries across screens, so each dialog is printed once.
 */
package com.vellevio.testsystemapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the host's part and no more. It starts the backend replacement, launches the
 * manifest's launcher activity under Robolectric, lets each screen run, follows the activity it
 * starts, starts the launcher a second time (as a user reopening the app), and prints and
 * photographs (target/screens/*.png) every screen it reaches.
 * Run with `mvn -q test-compile exec:java`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        BackendServer server = BackendServer.start();
        // runClasses honours @RunWith, so Robolectric sets up the Android environment even outside
        // the Maven test phase.
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The server is stopped only after every failure trace is printed; the exit code then
        // reports success or failure.
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resolves the manifest's MAIN/LAUNCHER activity, so the run needs no hard-coded screen
        // class.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Intent intent = launcher;
        // the first start, the screen it leads to, then a second start of the launcher
        for (int screen = 1; screen <= 3; screen++) {
            // asSubclass throws ClassCastException if the started component is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Gives background threads 1.5 s, then runs what they queued on the main looper,
            // before the screen is printed.
            runFor(1500);
            show(screen, activity);
            if (screen == 1) {
                // the splash counts down six seconds before it starts the next screen
                for (int i = 0; i < 80 && shadowOf(app).peekNextStartedActivity() == null; i++) {
                    runFor(100);
                }
                // Takes and removes the intent from the queue, so the next screen is built from
                // exactly what the splash started.
                intent = shadowOf(app).getNextStartedActivity();
            } else {
                // Screens 2 and 3 both set the launcher; after screen 3 the loop ends without
                // using it.
                intent = launcher;
            }
        }
    }

    private static AlertDialog shownDialog;

    private static void runFor(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(int screen, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        String name = activity.getClass().getSimpleName();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen " + screen + ": " + name + " shows [" + texts.toString().trim() + "]");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Identity comparison, so a dialog still showing on a later screen is not printed again.
        if (dialog != null && dialog.isShowing() && dialog != shownDialog) {
            shownDialog = dialog;
            System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Bitmap.createBitmap rejects a zero width or height, so a view that was never laid out
        // still gets a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, screen 1 showing SplashScreens is written to
        // target/screens/1-SplashScreens.png.
        File png = new File(dir, screen + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + png.getPath());
    }

    /**
     * Depth-first walk that skips any view that is not VISIBLE, together with its whole subtree.
     * Buttons are TextViews, so their labels are collected too. Each text is followed by " | ",
     * and the trim in show removes only the final space.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
