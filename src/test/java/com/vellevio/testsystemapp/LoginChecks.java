/*
 * Static helpers that the login screens' tests use to read results back. They read the LitePal
 * rows at id 1 for Config and UserConfig, which the screens keep one of each, and the state of the
 * latest dialog. assertWebShellOpened combines these reads into the full check for a successful
 * login.
 */
package com.vellevio.testsystemapp;

import android.app.Activity;
import android.app.Dialog;

import com.vellevio.testsystemapp.config.Config;
import com.vellevio.testsystemapp.config.UserConfig;
import com.vellevio.testsystemapp.dialogFragment.DialogDL;

import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What both login screens' tests read back: the rows, the progress dialog, the opened web shell. */
final class LoginChecks {

    private LoginChecks() {
    }

    static boolean progressClosed() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns true only when the latest dialog is a DialogDL that is no longer showing. If
        // there is no dialog, or the latest one is another type, the result is false, so a
        // progress dialog that never appeared does not count as closed.
        return d instanceof DialogDL && !d.isShowing();
    }

    static Config config() {
        // Reads the Config row at id 1, which holds the login flag and the URL that the screens
        // store.
        return DataSupport.find(Config.class, 1);
    }

    static UserConfig user() {
        return DataSupport.find(UserConfig.class, 1);
    }

    static void assertWebShellOpened(Activity login) {
        // A successful login shows all four at once: the screen finishing, KDGActvity started
        // next, the login flag set and the progress dialog closed.
        assertTrue(login.isFinishing());
        assertEquals(KDGActvity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(config().isLoginFlag());
        assertTrue(progressClosed());
    }
}
