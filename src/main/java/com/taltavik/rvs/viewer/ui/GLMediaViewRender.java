/*
 * Draws I420 video frames with OpenGL ES 2.0 on a GLSurfaceView render thread. Each onDrawFrame
 * clears to the background colour, pulls one frame from the RenderYUVFrame source into reused
 * plane buffers, copies it under frameLock for JPEG capture, then uploads the three planes as
 * luminance textures that a shader turns into RGB. Nothing but the background is drawn until a
 * non-zero stream id, a positive stream size and a source are all set. The program and textures
 * are built in onSurfaceCreated, and the surface size from onSurfaceChanged decides the video's
 * viewport.
 */
package com.taltavik.rvs.viewer.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import com.taltavik.rvs.viewer.Media;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The OpenGL ES 2.0 renderer of GLMediaView: pulls I420 frames through RenderYUVFrame, draws
 * them with a YUV to RGB shader, and keeps the last frame for captures.
 */
public class GLMediaViewRender implements GLSurfaceView.Renderer {

    /**
     * onDrawFrame calls this on the render thread with y sized width*height and u, v each a
     * quarter of that, for the stream size last set.
     */
    public interface RenderYUVFrame {
        /**
         * Fills y, u and v with a frame and getWH with its width and height.
         *
         * @return the byte count, 0 for no frame, 999 on a time-out
         */
        int onRenderData(byte[] y, byte[] u, byte[] v, int[] getWH);
    }

    /**
     * Passes the quad corner and its texture coordinate straight through.
     */
    private static final String VERTEX_SHADER = "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";
    /**
     * Reads each plane from the red channel, centres chroma on 0 by subtracting 0.5, and applies
     * the usual full-range BT.601 coefficients; for example y 0.5 with u and v at 0.5 gives grey
     * 0.5 in all three channels.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D texY;\n"
            + "uniform sampler2D texU;\n"
            + "uniform sampler2D texV;\n"
            + "void main() {\n"
            + "  float y = texture2D(texY, vTexCoord).r;\n"
            + "  float u = texture2D(texU, vTexCoord).r - 0.5;\n"
            + "  float v = texture2D(texV, vTexCoord).r - 0.5;\n"
            + "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n"
            + "}\n";
    /**
     * A full-surface quad in clip space, ordered bottom-left, bottom-right, top-left, top-right
     * for a triangle strip.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * t runs 1 at the bottom and 0 at the top so the frame's first row, uploaded at t 0, appears
     * at the top.
     */
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    /** true until the first frame of a stream is drawn */
    public boolean isFirst = true;

    private RenderYUVFrame yuvDataRender;
    private GLMediaView glMediaView;
    /**
     * 0 means no stream; onDrawFrame then shows only the background.
     */
    private volatile long liveStreamId;
    /**
     * -1 means the size is unknown, which also stops drawing.
     */
    private volatile int streamWidth = -1;
    private volatile int streamHeight = -1;
    private GLMediaView.VideoRenderType renderType = GLMediaView.VideoRenderType.FIT_CENTER;
    private float[] backgroundColor = {0f, 0f, 0f, 1f};

    /**
     * Scratch planes handed to the source each frame; they are grown when the stream's area grows
     * and never shrunk.
     */
    private byte[] bufY, bufU, bufV;
    /**
     * Guards the last-frame copies and their size, which onDrawFrame writes and the capture
     * methods read from other threads.
     */
    private final Object frameLock = new Object();
    /**
     * Copies of the last frame received, each exactly the size of its plane, so capture can index
     * them by frameWidth and frameHeight.
     */
    private byte[] lastY, lastU, lastV;
    private int frameWidth, frameHeight;

    private int program;
    /**
     * One texture per plane; the index is also its texture unit and the sampler value in draw.
     */
    private final int[] textures = new int[3];
    private int surfaceWidth, surfaceHeight;
    private final FloatBuffer vertexBuffer = floatBuffer(VERTICES);
    private final FloatBuffer texBuffer = floatBuffer(TEX_COORDS);

    public GLMediaViewRender(Context context, int index, Media media, Handler handler) {
    }

    public void setYuvDataRender(RenderYUVFrame render) {
        yuvDataRender = render;
    }

    public void setGLMediaView(GLMediaView view) {
        glMediaView = view;
    }

    public void setLiveStreamId(long streamId) {
        liveStreamId = streamId;
    }

    /**
     * The stream's size from its description; -1, -1 while a stream is being replaced.
     */
    public void setStreamDecoder(int width, int height) {
        streamWidth = width;
        streamHeight = height;
    }

    public void setVideoRenderType(GLMediaView.VideoRenderType type) {
        renderType = type;
    }

    public void setBackgroundColor(float r, float g, float b, float a) {
        backgroundColor = new float[] {r, g, b, a};
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs for every new GL context, and handles from an earlier context are no longer valid,
        // so the program and textures are built again here.
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        // Clamp-to-edge wrapping and a non-mipmap filter are what OpenGL ES 2.0 needs for textures
        // whose sides are not powers of two.
        GLES20.glGenTextures(3, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Kept for viewport and for the size reported to the view.
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Clearing first means letterbox bars, and any frame that returns early, show the
        // background colour.
        GLES20.glClearColor(backgroundColor[0], backgroundColor[1], backgroundColor[2], backgroundColor[3]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // The volatile fields are read once so the whole frame uses one width and height.
        int width = streamWidth, height = streamHeight;
        if (liveStreamId == 0 || width <= 0 || height <= 0 || yuvDataRender == null) {
            return;
        }
        // For a 640x480 stream this gives Y 307200 bytes and U, V 76800 each.
        if (bufY == null || bufY.length < width * height) {
            bufY = new byte[width * height];
            bufU = new byte[width * height / 4];
            bufV = new byte[width * height / 4];
        }
        // The source may write the frame's own size here; a zero entry falls back to the stream
        // size.
        int[] size = new int[2];
        int ret = yuvDataRender.onRenderData(bufY, bufU, bufV, size);
        // 0 means no frame and 999 a time-out; in both cases, and on a negative count, this frame
        // shows only the cleared background.
        if (ret <= 0 || ret == 999) {
            return;
        }
        int w = size[0] > 0 ? size[0] : width;
        int h = size[1] > 0 ? size[1] : height;
        boolean sizeChanged;
        // Size and planes are copied together under the lock so a capture never mixes two frames.
        synchronized (frameLock) {
            sizeChanged = w != frameWidth || h != frameHeight;
            frameWidth = w;
            frameHeight = h;
            lastY = copy(bufY, w * h, lastY);
            lastU = copy(bufU, w * h / 4, lastU);
            lastV = copy(bufV, w * h / 4, lastV);
        }
        int[] viewport = viewport(w, h);
        // The view learns the video rectangle on the first frame and again whenever the frame size
        // changes.
        if (isFirst || sizeChanged) {
            if (glMediaView != null) {
                glMediaView.setRenderPostion(surfaceWidth, surfaceHeight, viewport[2], viewport[3]);
            }
        }
        // linkSucces fires once, and again only after isFirst is set back to true.
        if (isFirst) {
            isFirst = false;
            if (glMediaView != null) {
                glMediaView.linkSucces();
            }
        }
        // Draws from the scratch buffers, not from the locked copies.
        draw(w, h, viewport);
    }

    /** Whether a frame has come, so that a capture has something to write. */
    boolean hasFrame() {
        // Taking the lock makes the lastY written in onDrawFrame visible to the calling thread.
        synchronized (frameLock) {
            return lastY != null;
        }
    }

    /**
     * Writes the last frame as a JPEG; nothing when no frame has come yet.
     */
    public void rawByteArray2RGBABitmap2(OutputStream out) {
        int[] colors;
        int w, h;
        // Conversion runs under the lock so size and planes match; bitmap work is done after it is
        // released.
        synchronized (frameLock) {
            if (lastY == null) {
                return;
            }
            w = frameWidth;
            h = frameHeight;
            colors = new int[w * h];
            for (int row = 0; row < h; row++) {
                for (int col = 0; col < w; col++) {
                    int y = lastY[row * w + col] & 0xff;
                    // Each chroma sample covers a 2x2 pixel block; for w 640, row 3 and column 5
                    // read index 1*320+2 = 322.
                    int uvIndex = (row / 2) * (w / 2) + col / 2;
                    int u = (lastU[uvIndex] & 0xff) - 128;
                    int v = (lastV[uvIndex] & 0xff) - 128;
                    // The same coefficients as the shader on 0 to 255 values with chroma centred
                    // on 128; clamping keeps each channel within one byte so the shifts cannot
                    // spill into the next channel.
                    colors[row * w + col] = 0xff000000 | (clamp(y + 1.402f * v) << 16)
                            | (clamp(y - 0.344f * u - 0.714f * v) << 8) | clamp(y + 1.772f * u);
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888);
        // Quality 90; recycle frees the pixel memory at once.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
    }

    /** x, y, width, height of the video inside the surface */
    private int[] viewport(int w, int h) {
        // FIT_XY stretches to the whole surface, as does any case where the surface size is not
        // yet known.
        if (renderType == GLMediaView.VideoRenderType.FIT_XY || surfaceWidth <= 0 || surfaceHeight <= 0) {
            return new int[] {0, 0, surfaceWidth, surfaceHeight};
        }
        // Fits to the width first, then to the height if too tall; surface 1080x1920 with a
        // 640x480 frame gives {0, 555, 1080, 810}, and surface 1920x1080 gives {240, 0, 1440,
        // 1080}.
        int vw = surfaceWidth, vh = surfaceWidth * h / w;
        if (vh > surfaceHeight) {
            vh = surfaceHeight;
            vw = surfaceHeight * w / h;
        }
        return new int[] {(surfaceWidth - vw) / 2, (surfaceHeight - vh) / 2, vw, vh};
    }

    private void draw(int w, int h, int[] viewport) {
        // Drawing is limited to the video rectangle, so the rest keeps the clear colour.
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        GLES20.glUseProgram(program);
        upload(0, bufY, w, h);
        // I420 chroma planes are half the width and half the height of the luma plane.
        upload(1, bufU, w / 2, h / 2);
        upload(2, bufV, w / 2, h / 2);
        String[] samplers = {"texY", "texU", "texV"};
        // Sampler i reads texture unit i, matching the unit upload activates for each plane.
        for (int i = 0; i < 3; i++) {
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, samplers[i]), i);
        }
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        // A stride of 8 bytes is two floats per vertex.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 8, texBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        // Four vertices as a strip make two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private void upload(int index, byte[] data, int w, int h) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[index]);
        // GL_LUMINANCE puts each byte into the red, green and blue channels, which is why the
        // shader reads .r.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0, GLES20.GL_LUMINANCE,
                GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data, 0, w * h));
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // GL reads vertex data from native memory, so the buffer is direct, in native byte order,
        // with 4 bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinding to 0 makes GL read from the first value.
        buffer.put(values).position(0);
        return buffer;
    }

    private static byte[] copy(byte[] from, int length, byte[] to) {
        // The old array is reused only at the exact length, so a copy's length always equals its
        // plane size.
        if (to == null || to.length != length) {
            to = new byte[length];
        }
        System.arraycopy(from, 0, to, 0, length);
        return to;
    }

    private static int clamp(float value) {
        // Clamps to 0..255 then truncates, so 200.7 becomes 200.
        return value < 0 ? 0 : value > 255 ? 255 : (int) value;
    }
}
