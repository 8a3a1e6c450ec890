/*
 * Keeps layer bitmaps and masks in index-keyed maps, which the caller fills through setImage,
 * setLayerBitmap, setLayerMask and onImageLoaded, and turns them into textures on the GL thread.
 * Any change sets texturesChanged; the next onDrawFrame then deletes every texture and uploads the
 * maps again. Once the image is loaded, each frame draws one blended quad per layer in ascending
 * index order, after calling the state's load listener when not paused. Tilt arrives through a
 * listener set on the OrientationState. Every entry point and that listener lock the renderer, so
 * the maps and tilt are never read mid-update.
 */
package parallax.renderer.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Map;
import java.util.TreeMap;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import parallax.model.ParallaxImage;
import parallax.view.gl.OrientationState;

/**
 * Draws a ParallaxImage with OpenGL ES 2.0: each layer is one quad over the whole view, back
 * (lowest index) to front, shifted by the tilt times its index. Bitmaps come on the caller's
 * thread and are uploaded on the GL thread.
 */
public final class GlRenderer implements GLSurfaceView.Renderer {
    /** How far a layer moves per unit of tilt and per step of its index, in view halves. */
    private static final float TILT_SCALE = 0.05F;

    /**
     * Texture coordinates come from the unshifted corner, so each layer always shows its whole
     * bitmap while uOffset moves the quad. The y flip makes corner (-1, 1), the top left, sample t
     * = 0, which holds the bitmap's first row as GLUtils uploads it.
     */
    private static final String VERTEX_SHADER =
            "attribute vec2 aPosition;\n"
            + "uniform vec2 uOffset;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  vTexCoord = vec2(aPosition.x + 1.0, 1.0 - aPosition.y) * 0.5;\n"
            + "  gl_Position = vec4(aPosition + uOffset, 0.0, 1.0);\n"
            + "}\n";

    /** Bitmaps are uploaded premultiplied, so the mask's alpha scales the whole colour. */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D uLayer;\n"
            + "uniform sampler2D uMask;\n"
            + "uniform float uMasked;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  float mask = mix(1.0, texture2D(uMask, vTexCoord).a, uMasked);\n"
            + "  gl_FragColor = texture2D(uLayer, vTexCoord) * mask;\n"
            + "}\n";

    /**
     * Two triangles as a strip over all of clip space: bottom-left, bottom-right, top-left,
     * top-right, drawn as four vertices.
     */
    private static final float[] QUAD = {-1.0F, -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F};

    private final Context context;
    private final OrientationState state;
    private final FloatBuffer quad;
    /**
     * TreeMaps so iteration runs in ascending index, which is back-to-front draw order whatever
     * order the layers arrive in.
     */
    private final TreeMap<Integer, Bitmap> layerBitmaps = new TreeMap<>();
    private final TreeMap<Integer, Bitmap> layerMasks = new TreeMap<>();
    /**
     * GL texture names keyed like the bitmaps; only the GL-thread methods fill or clear them.
     */
    private final TreeMap<Integer, Integer> layerTextures = new TreeMap<>();
    private final TreeMap<Integer, Integer> maskTextures = new TreeMap<>();
    /**
     * Set whenever the bitmap maps or the GL context change, and cleared only after uploadTextures
     * has rebuilt every texture.
     */
    private boolean texturesChanged;
    private boolean loaded;
    private boolean paused;
    /**
     * Horizontal and vertical tilt as the state hands it over. The array is always replaced whole
     * under the lock, never written in place.
     */
    private float[] tilt = {0.0F, 0.0F};
    private int program;
    private int positionHandle;
    private int offsetHandle;
    private int maskedHandle;

    public GlRenderer(Context context, OrientationState state) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(state, "state");
        this.context = context;
        this.state = state;
        // Eight 4-byte floats in a direct buffer in native order, as glVertexAttribPointer needs.
        // position(0) rewinds after put so GL reads from the first vertex.
        this.quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.quad.put(QUAD).position(0);
    }

    /**
     * Starts a new image: the previous bitmaps and masks are forgotten, and nothing is drawn
     * until onImageLoaded().
     */
    public final synchronized void setImage(ParallaxImage image) {
        Intrinsics.checkNotNullParameter(image, "image");
        // Only the old data is dropped here; the layers themselves arrive later through
        // setLayerBitmap and setLayerMask.
        this.forgetImage();
    }

    public final synchronized void setLayerBitmap(int index, Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        // A second bitmap for the same index replaces the first. The upload waits for the next
        // frame, because GL calls are only valid on the thread holding the context.
        this.layerBitmaps.put(index, bitmap);
        this.texturesChanged = true;
    }

    public final synchronized void setLayerMask(int index, Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        this.layerMasks.put(index, bitmap);
        this.texturesChanged = true;
    }

    /**
     * The image is complete: from now on each frame draws it, with the last tilt the state hands
     * over.
     */
    public final synchronized void onImageLoaded() {
        this.loaded = true;
        // The state calls this listener from its own thread, so it takes the renderer's lock like
        // every other writer of tilt.
        this.state.setTiltListener(tilt -> {
            synchronized (this) {
                this.tilt = tilt;
            }
            return Unit.INSTANCE;
        });
    }

    /** Stops reading tilt and centres the layers. */
    public final synchronized void onPause() {
        this.paused = true;
        // A fresh zero array, so frames draw every layer centred until the tilt listener sets a
        // new value.
        this.tilt = new float[]{0.0F, 0.0F};
    }

    public final synchronized void onResume() {
        this.paused = false;
    }

    public final synchronized void release() {
        this.forgetImage();
        // After forgetImage the maps are empty, so the next frame's uploadTextures deletes the
        // textures; clearing the listener stops further tilt updates.
        this.state.setTiltListener(null);
    }

    /**
     * Always called with the lock held. It sets texturesChanged even when the maps are already
     * empty, so the next frame still deletes textures left from the old image.
     */
    private void forgetImage() {
        this.loaded = false;
        this.layerBitmaps.clear();
        this.layerMasks.clear();
        this.texturesChanged = true;
    }

    @Override
    public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on the GL thread each time a context is created. Sampler uLayer reads unit 0 and
        // uMask reads unit 1, matching the glActiveTexture calls in onDrawFrame.
        this.program = GLES20.glCreateProgram();
        GLES20.glAttachShader(this.program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(this.program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(this.program);
        GLES20.glUseProgram(this.program);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(this.program, "uLayer"), 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(this.program, "uMask"), 1);
        this.positionHandle = GLES20.glGetAttribLocation(this.program, "aPosition");
        this.offsetHandle = GLES20.glGetUniformLocation(this.program, "uOffset");
        this.maskedHandle = GLES20.glGetUniformLocation(this.program, "uMasked");
        GLES20.glEnable(GLES20.GL_BLEND);
        // A source factor of one with one minus source alpha is the over operator for
        // premultiplied colour: a front layer covers back ones in proportion to its alpha times
        // its mask.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        // A new GL context has none of the old textures: upload them all again.
        this.layerTextures.clear();
        this.maskTextures.clear();
        this.texturesChanged = true;
    }

    @Override
    public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // Hands the configuration's current orientation to the state each time the surface changes
        // size.
        this.state.setRotation(this.context.getResources().getConfiguration().orientation);
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // The upload runs before the loaded check, so after setImage or release the pending change
        // still deletes the old textures even though nothing is drawn.
        if (this.texturesChanged) {
            this.uploadTextures();
        }
        if (!this.loaded) {
            return;
        }
        // While paused the load listener is skipped and the frame uses the zero tilt set by
        // onPause. The listener runs again on the first frame after onResume.
        if (!this.paused) {
            Function0<Unit> loadListener = this.state.getLoadListener();
            if (loadListener != null) {
                loadListener.invoke();
            }
        }
        GLES20.glUseProgram(this.program);
        GLES20.glEnableVertexAttribArray(this.positionHandle);
        GLES20.glVertexAttribPointer(this.positionHandle, 2, GLES20.GL_FLOAT, false, 0, this.quad);
        // Iterates the textures rather than the bitmaps, so a layer shows only once uploaded. A
        // mask whose index has no layer texture is uploaded but never drawn.
        for (Map.Entry<Integer, Integer> layer : this.layerTextures.entrySet()) {
            int index = layer.getKey();
            Integer mask = this.maskTextures.get(index);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, layer.getValue());
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            // With no mask, unit 1 is unbound and uMasked 0 makes the shader's mix() yield 1,
            // leaving the layer unchanged. With a mask, uMasked 1 yields the mask's alpha.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mask == null ? 0 : mask);
            GLES20.glUniform1f(this.maskedHandle, mask == null ? 0.0F : 1.0F);
            // The offset grows with index. Example: with tilt (0, -0.4), layer 2 moves by -0.4 *
            // 0.05 * 2 = -0.04 in clip space, which is 2% of the view height, while layer 0 stays
            // put.
            GLES20.glUniform2f(this.offsetHandle, this.tilt[0] * TILT_SCALE * index, this.tilt[1] * TILT_SCALE * index);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    }

    private void uploadTextures() {
        // Every existing texture is deleted first, so the rebuilt set matches the current maps and
        // no texture outlives its bitmap.
        for (int texture : this.layerTextures.values()) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
        for (int texture : this.maskTextures.values()) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
        this.layerTextures.clear();
        this.maskTextures.clear();
        // Layer bitmaps are uploaded before masks, each group in ascending index.
        for (Map.Entry<Integer, Bitmap> layer : this.layerBitmaps.entrySet()) {
            this.layerTextures.put(layer.getKey(), upload(layer.getValue()));
        }
        for (Map.Entry<Integer, Bitmap> mask : this.layerMasks.entrySet()) {
            this.maskTextures.put(mask.getKey(), upload(mask.getValue()));
        }
        this.texturesChanged = false;
    }

    private static int upload(Bitmap bitmap) {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        // Linear filtering without mipmaps and clamp-to-edge wrapping are what ES 2.0 requires to
        // sample textures whose sides are not powers of two.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // GLUtils takes the format and type from the bitmap. The new texture stays bound to the
        // active unit.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return texture[0];
    }

    private static int compile(int type, String source) {
        // Returns the shader name, which onSurfaceCreated attaches to the program straight away.
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
