/*
 * Walks one interstitial ad through the conditions under which a SHOW_AD broadcast shows it,
 * reading MainActivity's private mInterstitialAd by reflection and moving Robolectric's system
 * clock by hand. With the stub ad, showing it turns isLoaded false, so each isLoaded assertion
 * tells whether the broadcast before it showed the ad. The steps depend on their order, because
 * the clock total, the recording state and the activity's pause all carry over from one step to
 * the next.
 */
package com.dornenex.nightvision;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

public class InterstitialTest extends AppTest {

    @Test
    public void showAdOnlyWhenLoadedVisibleIdleAndDue() throws Exception {
        ActivityController<MainActivity> main = startMain(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        MainActivity activity = main.get();
        Field field = MainActivity.class.getDeclaredField("mInterstitialAd");
        field.setAccessible(true);
        InterstitialAd ad = (InterstitialAd) field.get(activity);
        assertTrue(ad.isLoaded());
        assertTrue(NVApplication.isAnyActivityVisible());

        // 34 s after start is still short of the 35 s named in the message; the 2 s added below
        // bring it to 36 s.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(34));
        showAd();
        assertTrue("not before 35 s", ad.isLoaded());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // The clock is now past 35 s, so recording is the only thing left to hold the ad back
        // here; recording is stopped again before the next broadcast.
        click(activity, R.id.btnChangeCameraType);
        click(activity, R.id.btnRecord);
        showAd();
        assertTrue("not while recording", ad.isLoaded());
        click(activity, R.id.btnRecord);

        showAd();
        assertFalse("shown", ad.isLoaded());
        // After a show the stub ad is no longer loaded, so this broadcast cannot show one; the
        // test expects a new load to be under way here and finished once idle() has run.
        showAd();
        assertTrue("a load starts", ad.isLoading());
        idle();
        assertTrue("next one loaded after close", ad.isLoaded());

        // This is 59 s after the last show, one second short of the 60 s gap; the next 2 s pass
        // it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(59));
        showAd();
        assertTrue("not within 60 s of the last", ad.isLoaded());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        main.pause();
        assertFalse(NVApplication.isAnyActivityVisible());
        showAd();
        assertTrue("not while no activity is visible", ad.isLoaded());
        main.resume();
        // With the activity resumed and 61 s since the last show, a click on the gallery button
        // alone is enough to show the ad.
        click(activity, R.id.imgGallery);
        assertFalse("shown on opening the gallery", ad.isLoaded());
    }

    private void showAd() {
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent(NVApplication.SHOW_AD));
    }
}
