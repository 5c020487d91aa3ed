// Stand-in for GPUImage's GPUImageGammaFilter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGammaFilter extends GPUImageFilter {
    public GPUImageGammaFilter(float gamma) {
    }
}
