/*
 * Wraps the static android.hardware.Camera API: counting and opening cameras, checking for a front
 * or back camera, and copying facing and orientation into CameraInfo2. It also works out the
 * rotation that shows a preview upright. hasCamera and getCameraDisplayOrientation both read
 * camera details through getCameraInfo.
 */
package com.dornenex.nightvision.utils;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/**
 * Counts, describes and opens the device's cameras through android.hardware.Camera.
 */
public class CameraHelper {

    /**
     * The activity argument is ignored and no state is kept.
     */
    public CameraHelper(Activity activity) {
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public Camera openCamera(int id) {
        return Camera.open(id);
    }

    public boolean hasFrontCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean hasBackCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * Returns at the first id with the wanted facing; with zero cameras the loop never runs and
     * the result is false.
     */
    private boolean hasCamera(int facing) {
        CameraInfo2 info = new CameraInfo2();
        for (int id = 0; id < getNumberOfCameras(); id++) {
            getCameraInfo(id, info);
            if (info.facing == facing) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the caller's holder in place rather than returning a new one.
     */
    public void getCameraInfo(int cameraId, CameraInfo2 cameraInfo) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        cameraInfo.facing = info.facing;
        cameraInfo.orientation = info.orientation;
    }

    /**
     * The rotation for Camera.setDisplayOrientation that shows the preview upright at the
     * activity's display rotation. Front cameras are mirrored, so their angle is turned back.
     */
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        // ROTATION_0, or any value not matched below, leaves degrees at 0.
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        CameraInfo2 info = new CameraInfo2();
        getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front camera with orientation 270 at display rotation 0 gives (360 - 270)
            // % 360 = 90; at rotation 90 it gives (360 - 0) % 360 = 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Adding 360 keeps the value non-negative before %, since Java's % keeps the sign of the
        // left side. Example: orientation 90 at rotation 270 gives (90 - 270 + 360) % 360 = 180.
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * A plain holder for the two Camera.CameraInfo fields this class reads.
     */
    public static class CameraInfo2 {
        public int facing;
        public int orientation;
    }
}
