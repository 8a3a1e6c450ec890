/*
 * Connects BaseParallaxController to OpenGL. It builds a GlRenderer that shares the controller's
 * OrientationState and installs it on the GLSurfaceView. Its four callbacks pass the dispatched
 * image, layer bitmaps, masks and load signal on to that renderer. pause, resume and release add
 * renderer and surface view calls after the base lifecycle steps.
 */
package parallax.view.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import motion.sensor.OrientationProvider;
import parallax.model.ParallaxImage;
import parallax.renderer.gl.GlRenderer;

public final class GlParallaxController extends BaseParallaxController {

    private final GLSurfaceView surfaceView;
    private final GlRenderer renderer;
    private final Function1<ParallaxImage, Unit> imageCallback;
    private final Function2<Integer, Bitmap, Unit> layerBitmapCallback;
    private final Function2<Integer, Bitmap, Unit> layerMaskCallback;
    private final Function0<Unit> loadCallback;

    public GlParallaxController(GLSurfaceView surfaceView, OrientationProvider orientationProvider, Context context) {
        // The base constructor has already built the dispatcher by now, and its callbacks fetch
        // the fields below through the accessor methods only when an image is dispatched.
        super(orientationProvider);
        Intrinsics.checkNotNullParameter(surfaceView, "surfaceView");
        Intrinsics.checkNotNullParameter(orientationProvider, "orientationProvider");
        Intrinsics.checkNotNullParameter(context, "context");
        this.surfaceView = surfaceView;
        // The renderer gets the same OrientationState instance, so rotation and listeners set on
        // either side are seen by the other.
        this.renderer = new GlRenderer(context, this.getState());
        this.imageCallback = new RendererImageCallback(this);
        this.layerBitmapCallback = new RendererLayerBitmapCallback(this);
        this.layerMaskCallback = new RendererLayerMaskCallback(this);
        this.loadCallback = new RendererLoadCallback(this);
        // GLSurfaceView accepts setRenderer only once per view, so each surface view can back only
        // one controller.
        this.surfaceView.setRenderer(this.renderer);
    }

    /**
     * Static accessor used by the renderer callbacks in this package to reach the private
     * renderer.
     */
    public static final GlRenderer getRenderer(GlParallaxController controller) {
        return controller.renderer;
    }

    @Override
    protected Function1<ParallaxImage, Unit> imageCallback() {
        return this.imageCallback;
    }

    @Override
    protected Function2<Integer, Bitmap, Unit> layerBitmapCallback() {
        return this.layerBitmapCallback;
    }

    @Override
    protected Function2<Integer, Bitmap, Unit> layerMaskCallback() {
        return this.layerMaskCallback;
    }

    @Override
    protected Function0<Unit> loadCallback() {
        return this.loadCallback;
    }

    @Override
    public void pause() {
        // Sensors are stopped and reset first, then the renderer and the surface view are paused.
        super.pause();
        this.renderer.onPause();
        this.surfaceView.onPause();
    }

    @Override
    public void resume() {
        // Sensors restart and the smoothing window reopens before rendering resumes.
        super.resume();
        this.renderer.onResume();
        this.surfaceView.onResume();
    }

    @Override
    public void release() {
        super.release();
        // The renderer is released only after the base release has paused everything.
        this.renderer.release();
    }

}
