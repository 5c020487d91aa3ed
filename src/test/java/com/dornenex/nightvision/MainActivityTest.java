/*
 * Robolectric tests of MainActivity's camera screen, checked through the shadow camera, the filter
 * list that chain() returns and the preview's GPUImage. Each test starts the activity through
 * startMain and drives it with clicks, seek-bar progress, synthetic touch and pinch events, or
 * accelerometer events. It then checks camera parameters, filter values or view visibility. The
 * private helpers build those inputs and readings: exposure and saturation pull values out of the
 * chain, touch and pinch send MotionEvents straight to the preview, tilt sends a gravity vector,
 * and clickMenuItem opens the settings popup and clicks one row.
 */
package com.dornenex.nightvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.dornenex.nightvision.utils.GPUImageMonochromeFilter;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

public class MainActivityTest extends AppTest {

    @Test
    public void startsWithControlsAndLivePreview() {
        MainActivity activity = startMain().get();
        assertTrue(shadowOf(camera(activity)).isPreviewing());
        // In the colour chain index 1 holds the saturation filter; the saturation() helper below
        // reads that same index.
        assertTrue(chain(activity).get(1) instanceof GPUImageSaturationFilter);
        for (int id : new int[]{R.id.btnCapture, R.id.btnSwitchCamera, R.id.layColor, R.id.seekBarExposure}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void slidersSetExposureAndSaturationAndSurvivePause() {
        ActivityController<MainActivity> main = startMain();
        MainActivity activity = main.get();
        assertEquals(0f, exposure(activity), 0f);
        assertEquals(1f, saturation(activity), 0f);
        // The asserted points, progress 0 giving 0, 50 giving 1 (see the refresh test) and 100
        // giving 2, all fit saturation = progress / 50.
        seekBar(activity, R.id.seekBarColor).setProgress(0);
        assertEquals(0f, saturation(activity), 0f);
        seekBar(activity, R.id.seekBarExposure).setProgress(100);
        seekBar(activity, R.id.seekBarColor).setProgress(100);
        // Only the sign of the exposure at full progress is asserted, so the exposure scale is
        // free to change without breaking this test.
        float brightest = exposure(activity);
        assertTrue(brightest > 0f);
        assertEquals(2f, saturation(activity), 0f);

        // The values read after pause and resume must equal those from before, so both slider
        // settings have to survive a pause.
        main.pause().resume();
        assertEquals(brightest, exposure(activity), 0f);
        assertEquals(2f, saturation(activity), 0f);
    }

    @Test
    public void greenChainHidesColourPanelUntilColourComesBack() {
        MainActivity activity = startMain().get();
        // Exposure is raised before switching to green so that the test can see the green chain
        // take it over (it is still above 0).
        seekBar(activity, R.id.seekBarExposure).setProgress(40);
        click(activity, R.id.btnGreen);
        // The green chain is laid out as monochrome, exposure, gamma, then the movie writer at
        // index 3, so it has no saturation filter at index 1.
        List<GPUImageFilter> green = chain(activity);
        assertTrue(green.get(0) instanceof GPUImageMonochromeFilter);
        assertTrue(green.get(1) instanceof GPUImageExposureFilter);
        assertTrue(green.get(2) instanceof GPUImageGammaFilter);
        assertTrue(green.get(3) instanceof GPUImageMovieWriter);
        assertTrue(exposure(activity) > 0f);
        assertEquals(View.GONE, activity.findViewById(R.id.layColor).getVisibility());

        click(activity, R.id.btnColorCamera);
        // Back in colour mode, index 1 again holds a saturation filter, at its default of 1, and
        // the colour panel and green button return to their colour-mode state.
        assertEquals(1f, saturation(activity), 0f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layColor).getVisibility());
        assertFalse(activity.findViewById(R.id.btnGreen).isSelected());
    }

    @Test
    public void refreshReopensCameraWithDefaultSliders() {
        MainActivity activity = startMain().get();
        Camera before = camera(activity);
        seekBar(activity, R.id.seekBarExposure).setProgress(70);
        seekBar(activity, R.id.seekBarColor).setProgress(10);
        // Refresh must release the old camera, open a previewing one and reset the sliders to 50
        // and 0, which give saturation 1 and exposure 0.
        click(activity, R.id.btnRefresh);
        assertTrue(shadowOf(before).isReleased());
        assertTrue(shadowOf(camera(activity)).isPreviewing());
        assertEquals(50, seekBar(activity, R.id.seekBarColor).getProgress());
        assertEquals(0, seekBar(activity, R.id.seekBarExposure).getProgress());
        assertEquals(0f, exposure(activity), 0f);
        assertEquals(1f, saturation(activity), 0f);
    }

    @Test
    public void torchFollowsButtonAndGoesOffOnPause() {
        ActivityController<MainActivity> main = startMain();
        MainActivity activity = main.get();
        Camera camera = camera(activity);
        click(activity, R.id.btnFlash);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(activity.findViewById(R.id.btnFlash).isSelected());
        click(activity, R.id.btnFlash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        // The torch is turned on again just before the pause, so the assertions below show that
        // pausing alone turns it off and deselects the button.
        click(activity, R.id.btnFlash);
        main.pause();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertFalse(activity.findViewById(R.id.btnFlash).isSelected());
    }

    @Test
    public void torchWithoutFlashShowsToast() {
        // Without the flash feature, the torch button shows the toast and stays unselected instead
        // of setting the torch mode.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        MainActivity activity = startMain().get();
        click(activity, R.id.btnFlash);
        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.btnFlash).isSelected());
    }

    @Test
    public void switchCameraStepsToMirroredFrontAndBack() {
        MainActivity activity = startMain().get();
        assertFalse(preview(activity).getGPUImage().isFlippedHorizontally());
        // Each switch alternates between camera ids 1 and 0, and the preview is mirrored only
        // while id 1 is open.
        click(activity, R.id.btnSwitchCamera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(preview(activity).getGPUImage().isFlippedHorizontally());
        click(activity, R.id.btnSwitchCamera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertFalse(preview(activity).getGPUImage().isFlippedHorizontally());
    }

    @Test
    public void switchCameraHiddenWithOneCamera() {
        // After the camera info is cleared, only one back-facing camera with id 0 is registered,
        // so the switch button must start hidden.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        assertEquals(View.GONE, startMain().get().findViewById(R.id.btnSwitchCamera).getVisibility());
    }

    @Test
    public void previewIsUprightForBackAndFrontCameraAtTwoRotations() {
        MainActivity activity = startMain().get();
        // These arrays are read in pairs: display rotation 0 must give preview rotation 90, and
        // rotation 270 must give 180, for both cameras.
        int[] rotations = {Surface.ROTATION_0, Surface.ROTATION_270};
        int[] upright = {90, 180};
        for (int i = 0; i < 2; i++) {
            shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(rotations[i]);
            // Refresh reopens the camera so the new display rotation is picked up before the back
            // camera is read; the second switch returns to the back camera for the next pass.
            click(activity, R.id.btnRefresh);
            assertEquals("back", upright[i], preview(activity).getGPUImage().getRotation());
            click(activity, R.id.btnSwitchCamera);
            assertEquals("front", upright[i], preview(activity).getGPUImage().getRotation());
            click(activity, R.id.btnSwitchCamera);
        }
    }

    @Test
    public void tapFocusesAndShowsResultForOneSecond() {
        MainActivity activity = startMain().get();
        ImageView focus = (ImageView) activity.findViewById(R.id.imgFocus);
        // Down at x 200 and up at x 210: the ring must centre on the up point, so its left edge
        // must be 210 minus half its width, within 1 px.
        touch(activity, MotionEvent.ACTION_DOWN, 200);
        touch(activity, MotionEvent.ACTION_UP, 210);
        assertEquals(View.VISIBLE, focus.getVisibility());
        assertEquals(210f - focus.getWidth() / 2, focus.getX(), 1f);
        assertEquals(R.drawable.focus, shadowOf(focus.getDrawable()).getCreatedFromResId());
        assertTrue(shadowOf(camera(activity)).hasRequestedAutoFocus());

        // A failed autofocus callback swaps the ring to focus_failed, and one second of
        // main-looper time hides the ring again.
        shadowOf(camera(activity)).invokeAutoFocusCallback(false, camera(activity));
        assertEquals(R.drawable.focus_failed, shadowOf(focus.getDrawable()).getCreatedFromResId());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, focus.getVisibility());

        touch(activity, MotionEvent.ACTION_DOWN, 200);
        touch(activity, MotionEvent.ACTION_UP, 200);
        shadowOf(camera(activity)).invokeAutoFocusCallback(true, camera(activity));
        assertEquals(R.drawable.focus_succeed, shadowOf(focus.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pinchStepsZoomWithinRange() {
        MainActivity activity = startMain().get();
        Camera.Parameters params = camera(activity).getParameters();
        // Camera.Parameters is keyed by strings, so zoom support and a maximum zoom of 2 are set
        // directly through those keys.
        params.set("zoom-supported", "true");
        params.set("max-zoom", "2");
        camera(activity).setParameters(params);
        // The first pinch already steps zoom from 0 to 1; after that, each wider spacing steps up
        // one and each narrower one steps down one, kept within 0 and 2, so 120 stays at 2 and 90
        // stays at 0.
        int[] spacings = {100, 110, 120, 110, 100, 90};
        int[] zooms = {1, 2, 2, 1, 0, 0};
        for (int i = 0; i < spacings.length; i++) {
            pinch(activity, spacings[i]);
            assertEquals("spacing " + spacings[i], zooms[i], camera(activity).getParameters().getZoom());
        }
    }

    @Test
    public void orientationAnglesGiveScreenDegreeForRecording() {
        MainActivity activity = startMain(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO).get();
        // After this click the chain's index 2 is the movie writer whose degree is read below.
        click(activity, R.id.btnChangeCameraType);
        int[][] anglesAndDegrees = {{100, 90}, {180, 0}, {300, 270}, {330, 0}};
        for (int[] pair : anglesAndDegrees) {
            // Recording starts after each tilt and stops before the next, so every pair reads the
            // degree of a fresh startRecording call.
            tilt(pair[0]);
            click(activity, R.id.btnRecord);
            assertEquals("angle " + pair[0], pair[1], ((GPUImageMovieWriter) chain(activity).get(2)).getDegree());
            click(activity, R.id.btnRecord);
        }
    }

    @Test
    public void settingsMenuContactsAndInvites() {
        MainActivity activity = startMain().get();
        // Row 0 is the contact email and row 1 the invite share; each click starts one intent,
        // which is read from the shadow application.
        clickMenuItem(activity, 0);
        Intent email = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());

        clickMenuItem(activity, 1);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals("Invite Friends", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.dornenex.nightvision"));

        // checkActivities(true) makes a start fail when no activity resolves the intent, so row 0
        // must now fall back to the no-email-client toast.
        shadowOf(app).checkActivities(true);
        clickMenuItem(activity, 0);
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The helper searches the whole chain because the exposure filter sits at a different index in
     * the colour and green chains; if none is found, the test fails.
     */
    private static float exposure(MainActivity activity) {
        for (GPUImageFilter filter : chain(activity)) {
            if (filter instanceof GPUImageExposureFilter) {
                return ((GPUImageExposureFilter) filter).getExposure();
            }
        }
        throw new AssertionError("no exposure filter");
    }

    /**
     * This helper only works on the colour chain; in the green chain index 1 is the exposure
     * filter, so the cast would fail.
     */
    private static float saturation(MainActivity activity) {
        return ((GPUImageSaturationFilter) chain(activity).get(1)).getSaturation();
    }

    private static SeekBar seekBar(MainActivity activity, int id) {
        return (SeekBar) activity.findViewById(id);
    }

    private static void touch(MainActivity activity, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // The event is a single-pointer event at y 300 with meta state 0, sent straight to the
        // preview view.
        preview(activity).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 300, 0));
    }

    private static void pinch(MainActivity activity, float spacing) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 300 + i * spacing;
        }
        long now = SystemClock.uptimeMillis();
        // The two pointers sit at x 300 and 300 + spacing with y 0, so they are exactly spacing
        // apart. The trailing arguments set meta and button state to 0, both precisions to 1, and
        // device id, edge flags, source and flags to 0.
        preview(activity).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2,
                properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Holds the phone so that the orientation listener reports the given angle. */
    private void tilt(int angle) {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // The 9.8 of gravity is split across x and y by the angle. For 100 the angle used is -10
        // degrees, giving x about -9.65 and y about -1.70. For 180 it is -90 degrees, giving x 0
        // and y -9.8.
        double radians = Math.toRadians(90 - angle);
        float[] gravity = {(float) (-9.8 * Math.cos(radians)), (float) (9.8 * Math.sin(radians)), 0};
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(gravity).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    private static void clickMenuItem(MainActivity activity, int position) {
        click(activity, R.id.btnSettings);
        idle();
        // The popup's content view is taken to be a ListView, and a row is clicked by its
        // position, with the same number passed as its id.
        ListView list = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        list.performItemClick(null, position, position);
        idle();
    }
}
