/*
 * The GPUImage filter for this effect. The constructor stores intensity and colour. onInitialized
 * then uploads them as uniforms once the GL program exists. The shader keeps each pixel's alpha
 * unchanged.
 */
package com.dornenex.nightvision.utils;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Tints each pixel's luminance with one colour, mixed with the original by intensity.
 */
public class GPUImageMonochromeFilter extends GPUImageFilter {

    /**
     * With intensity 0, mix returns the source colour; with 1, it returns the tinted luminance
     * alone. For a white pixel the weights sum to 0.2125 + 0.7154 + 0.0721 = 1.0, so the tinted
     * value is exactly filterColor.rgb.
     */
    public static final String MONOCHROME_FRAGMENT_SHADER = ""
            + "precision lowp float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float intensity;\n"
            + "uniform vec4 filterColor;\n"
            + "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n"
            + "void main() {\n"
            + "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float luminance = dot(textureColor.rgb, luminanceWeighting);\n"
            + "    lowp vec3 tinted = luminance * filterColor.rgb;\n"
            + "    gl_FragColor = vec4(mix(textureColor.rgb, tinted, intensity), textureColor.a);\n"
            + "}";

    private final float intensity;
    /**
     * Uploaded as a vec4, so it must hold four floats, though the shader only uses the first
     * three.
     */
    private final float[] color;

    public GPUImageMonochromeFilter(float intensity, float[] color) {
        super(NO_FILTER_VERTEX_SHADER, MONOCHROME_FRAGMENT_SHADER);
        this.intensity = intensity;
        this.color = color;
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Uniform locations exist only once the program is linked, which is why the values are set
        // here rather than in the constructor.
        setFloat(GLES20.glGetUniformLocation(getProgram(), "intensity"), intensity);
        setFloatVec4(GLES20.glGetUniformLocation(getProgram(), "filterColor"), color);
    }
}
