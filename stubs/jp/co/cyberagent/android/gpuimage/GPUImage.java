// Stand-in for GPUImage: it runs the camera's preview into a SurfaceTexture and draws nothing.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

public class GPUImage {
    private Camera camera;
    private int rotation;
    private boolean flipHorizontal;

    /**
     * flipVertical is ignored here; the real class passes the rotation and both flips to its
     * renderer.
     */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        this.camera = camera;
        this.rotation = degrees;
        this.flipHorizontal = flipHorizontal;
        try {
            camera.setPreviewTexture(new SurfaceTexture(0));
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    public Camera getCamera() {
        return camera;
    }

    public int getRotation() {
        return rotation;
    }

    public boolean isFlippedHorizontally() {
        return flipHorizontal;
    }
}
