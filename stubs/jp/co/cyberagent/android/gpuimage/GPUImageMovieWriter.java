// Stand-in for the GPUImage movie writer: it creates and closes the output file and encodes no frames.
package jp.co.cyberagent.android.gpuimage;

import java.io.FileOutputStream;
import java.io.IOException;

public class GPUImageMovieWriter extends GPUImageFilter {
    private FileOutputStream output;
    private int width, height, degree;

    public void startRecording(String path, int width, int height, int degree) {
        this.width = width;
        this.height = height;
        this.degree = degree;
        try {
            output = new FileOutputStream(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopRecording() {
        try {
            if (output != null) {
                output.close();
                output = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isRecording() {
        return output != null;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDegree() {
        return degree;
    }
}
