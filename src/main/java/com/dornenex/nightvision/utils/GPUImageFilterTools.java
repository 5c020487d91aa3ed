package com.dornenex.nightvision.utils;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

public class GPUImageFilterTools {

    /**
     * Maps a slider's progress (0 to 100) onto the value of one filter.
     */
    public static class FilterAdjuster {
        /**
         * Exposure at progress 100; GPUImage takes -10 to 10, where 0 leaves the frame unchanged.
         */
        private static final float MAX_EXPOSURE = 3f;
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        /**
         * Exposure runs from 0 (unchanged) to MAX_EXPOSURE; saturation from 0 (grey) through 1
         * (unchanged, at 50) to 2.
         */
        public void adjust(int progress) {
            if (filter instanceof GPUImageExposureFilter) {
                ((GPUImageExposureFilter) filter).setExposure(range(progress, 0f, MAX_EXPOSURE));
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(progress, 0f, 2f));
            }
        }

        private static float range(int progress, float start, float end) {
            return start + (end - start) * progress / 100f;
        }
    }
}
