// Stand-in for GPUImage's GPUImageView: a plain view that keeps its filter and saves plain frames.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GPUImageView extends View {
    private final GPUImage gpuImage = new GPUImage();
    private GPUImageFilter filter;

    public GPUImageView(Context context) {
        super(context);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    /**
     * The filter is only kept for getFilter; the real view also hands it to its GPUImage and
     * requests a render.
     */
    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    /**
     * This is empty here; the real view pauses its GL surface.
     */
    public void onPause() {
    }

    /**
     * Writes a JPEG frame of the view's size, turned by degree, to Pictures/folderName/fileName off
     * the UI thread, then hands the file to the listener on the main thread.
     */
    public void saveToPictures(String folderName, String fileName, int degree, final OnPictureSavedListener listener) {
        final boolean turned = degree == 90 || degree == 270;
        final int width = turned ? getHeight() : getWidth();
        final int height = turned ? getWidth() : getHeight();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
        final File file = new File(folder, fileName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                file.getParentFile().mkdirs();
                Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // The stub saves a black frame, not the filtered preview that the real view would
                // capture.
                frame.eraseColor(Color.BLACK);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPictureSaved(file);
                    }
                });
            }
        }).start();
    }

    public interface OnPictureSavedListener {
        void onPictureSaved(File file);
    }
}
