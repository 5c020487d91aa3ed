/*
 * Base class for the Robolectric tests. Before each test it fakes a device with a back and a front
 * camera, a flash and an accelerometer, and clears FileManager's singleton. Helpers start
 * MainActivity with chosen permissions, reach into its preview for the GPUImage filter chain and
 * camera, walk through the permission screen, and run the main looper. Subclasses call startMain
 * or startAndAllowCamera first, then use the other helpers on the activity that results.
 */
package com.dornenex.nightvision;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dornenex.nightvision.utils.FileManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * A phone with a back camera with flash and a front camera, and a fresh app process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.dornenex.nightvision")
public abstract class AppTest {
    /**
     * The application of the current test, set in setUpDevice.
     */
    protected Application app;

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Sets the private static instance to null, so the next getInstance rescans the folder
        // instead of reusing a list built in an earlier test.
        Field instance = FileManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // With these values, CameraHelper gives 90 for both cameras at rotation 0: back (90 - 0 +
        // 360) % 360 = 90, front (360 - 270) % 360 = 90.
        info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
        ShadowCamera.addCameraInfo(id, info);
    }

    protected ActivityController<MainActivity> startMain(String... permissions) {
        // The camera is always granted here, so MainActivity stays on its camera screen rather
        // than the permission path that startAndAllowCamera goes through.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Extra permissions per test, such as storage or microphone.
        shadowOf(app).grantPermissions(permissions);
        // setup() takes the activity through create, start and resume before returning.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main;
    }

    protected static GPUImageView preview(Activity activity) {
        // Assumes the preview is the first child of layRoot.
        return (GPUImageView) ((ViewGroup) activity.findViewById(R.id.layRoot)).getChildAt(0);
    }

    /** The live filter chain. */
    protected static List<GPUImageFilter> chain(Activity activity) {
        // Assumes the preview's filter is a GPUImageFilterGroup.
        return ((GPUImageFilterGroup) preview(activity).getFilter()).getFilters();
    }

    protected static Camera camera(Activity activity) {
        return preview(activity).getGPUImage().getCamera();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Starts the app without the camera permission and answers PermissionsActivity's request as a
     * user tapping Allow; returns the activity that the app starts next.
     */
    protected Intent startAndAllowCamera() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The intent MainActivity started for lack of the permission; it is used to build
        // PermissionsActivity as the app would.
        Intent permissions = shadowOf(app).getNextStartedActivity();
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class, permissions).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granting in the shadow first makes later permission checks agree with the granted result
        // passed below.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // The result is delivered by hand, as the system would deliver it after the user's answer.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        return shadowOf(app).getNextStartedActivity();
    }

    protected static File captures() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "NightVision");
    }

    protected static boolean showsPlaceholder(MainActivity activity) {
        ImageView gallery = (ImageView) activity.findViewById(R.id.imgGallery);
        // True while the gallery button still shows its placeholder drawable rather than a
        // thumbnail.
        return shadowOf(gallery.getDrawable()).getCreatedFromResId() == R.drawable.img_gallery;
    }

    protected static void idle() {
        // Runs the tasks already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 5 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds with 10 ms sleeps give about 5 s. The condition is checked after each idle,
        // so results posted from other threads are picked up on a later round.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
