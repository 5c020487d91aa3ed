/*
 * Drives AppRater through MainActivity under Robolectric, treating each pause and resume as one
 * launch. The system clock is moved forward to pass the three-day wait. One test follows the
 * prompt through Remind me later and No, thanks. The other checks that Rate now opens the market:
 * URI for the app's package.
 */
package com.dornenex.nightvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class AppRaterTest extends AppTest {

    @Test
    public void asksAfterEnoughLaunchesAndDaysUntilNoThanks() {
        ActivityController<MainActivity> main = startMain();
        // Ten launches pass the seven-launch threshold but not the three days, so no dialog
        // appears yet.
        relaunch(main, 10);
        assertNull("not before the days", ShadowDialog.getLatestDialog());

        ShadowSystemClock.advanceBy(Duration.ofDays(3));
        // One more launch after the clock moves meets both conditions.
        relaunch(main, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        relaunch(main, 1);
        // Remind me later reset the count to 0, so one launch gives 1, which is below 7; the
        // latest dialog is therefore still the old one.
        assertSame("remind later starts the count again", dialog, ShadowDialog.getLatestDialog());

        // Ten launches pass seven again, and the days are still met because the first-launch time
        // was kept.
        relaunch(main, 10);
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Clears the recorded dialogs, so assertNull below only sees dialogs created after No,
        // thanks.
        ShadowDialog.reset();
        relaunch(main, 20);
        assertNull("never again", ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateNowOpensStorePage() {
        ActivityController<MainActivity> main = startMain();
        ShadowSystemClock.advanceBy(Duration.ofDays(3));
        relaunch(main, 10);
        // Drops the activities started so far, so the next one read is the intent from Rate now.
        shadowOf(app).clearNextStartedActivities();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.dornenex.nightvision", store.getDataString());
    }

    private static void relaunch(ActivityController<MainActivity> main, int times) {
        for (int i = 0; i < times; i++) {
            // Each pause and resume pair counts as one launch.
            main.pause().resume();
        }
        // Runs queued main-thread work, such as showing the dialog, before the caller checks for
        // it.
        idle();
    }

    private static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        idle();
    }
}
