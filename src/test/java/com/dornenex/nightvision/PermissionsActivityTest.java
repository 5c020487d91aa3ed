/*
 * Covers the camera-permission round trip between MainActivity and PermissionsActivity. The first
 * test takes the intent from startAndAllowCamera and checks that it names MainActivity and that
 * building it gives a previewing camera. The second builds MainActivity directly, without
 * startMain, and expects it to finish and start PermissionsActivity, which asks for CAMERA. A
 * denial must leave that activity open, and its allow button must make a new request.
 */
package com.dornenex.nightvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class PermissionsActivityTest extends AppTest {

    @Test
    public void allowingCameraBringsBackMainActivityWithPreview() {
        Intent next = startAndAllowCamera();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(shadowOf(camera(activity)).isPreviewing());
    }

    @Test
    public void refusingCameraStaysAndAsksAgainFromButton() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), intent.getComponent().getClassName());

        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // The denial is delivered by calling onRequestPermissionsResult directly, with the
        // recorded request code and permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btnAllowCamera).performClick();
        // assertNotSame shows that a second request object was recorded, meaning the button asked
        // again.
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
    }
}
