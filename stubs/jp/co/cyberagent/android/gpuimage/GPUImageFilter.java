// Stand-in for GPUImage's GPUImageFilter: no OpenGL here, so it compiles no shaders and draws nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";

    public GPUImageFilter() {
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
    }

    /** Called by a renderer once the filter's program is linked; the stand-in never links one. */
    public void onInitialized() {
    }

    public int getProgram() {
        return 0;
    }

    protected void setFloat(int location, float value) {
    }

    protected void setFloatVec4(int location, float[] value) {
    }
}
