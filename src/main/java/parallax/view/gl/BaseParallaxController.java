/*
 * Ties an orientation provider and a smoothing filter to a ParallaxDispatcher whose four callbacks
 * forward to abstract methods that subclasses implement. updateImage sends an image through the
 * dispatcher, and the image callback resets the provider and filter before the subclass sees it.
 * pause stops and resets the sensor side, while resume restarts it and records the time that
 * SensorTiltCallback uses to decide whether to smooth. The OrientationState it owns carries the
 * tilt listener and the rotation, and holds SensorTiltCallback as its load listener.
 */
package parallax.view.gl;

import android.graphics.Bitmap;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import motion.sensor.OrientationProvider;
import motion.sensor.SmoothingFilter;
import parallax.model.ParallaxImage;
import parallax.view.ParallaxDispatcher;

public abstract class BaseParallaxController {
    private final OrientationProvider orientationProvider;
    private final SmoothingFilter filter;
    private long lastUpdateTime;
    private final ParallaxDispatcher dispatcher;
    private final OrientationState state;

    public BaseParallaxController(OrientationProvider orientationProvider) {
        Intrinsics.checkNotNullParameter(orientationProvider, "orientationProvider");
        this.orientationProvider = orientationProvider;
        this.state = new OrientationState();
        // This runs before subclass fields are set, which works because the forwarding callbacks
        // call the abstract methods only when invoked, not here.
        this.dispatcher = new ParallaxDispatcher(new ImageUpdateCallback(this),
                new LayerBitmapCallback(this), new LayerMaskCallback(this), new LoadCallback(this));
        this.filter = new SmoothingFilter(0.1F, 2);
        // Whoever invokes the state's load listener triggers one orientation read and one tilt
        // delivery.
        this.state.setLoadListener(new SensorTiltCallback(this));
        // Starts the one-second smoothing window from construction.
        this.lastUpdateTime = System.currentTimeMillis();

    }

    /**
     * These static accessors let the callback classes in this package reach the private fields.
     */
    public static final SmoothingFilter getFilter(BaseParallaxController controller) {
        return controller.filter;
    }

    public static final OrientationProvider getOrientationProvider(BaseParallaxController controller) {

        return controller.orientationProvider;
    }

    public static final long getLastUpdateTime(BaseParallaxController controller) {
        return controller.lastUpdateTime;
    }

    protected final OrientationState getState() {
        return this.state;
    }

    /**
     * The provider is stopped before it and the filter are reset, so readings taken after a later
     * resume start from cleared state.
     */
    public void pause() {
        this.orientationProvider.stop();
        this.orientationProvider.reset();
        this.filter.reset();
    }

    public void resume() {
        // The timestamp is set before the provider starts, so the smoothing window covers the
        // first readings.
        this.lastUpdateTime = System.currentTimeMillis();
        this.orientationProvider.start();
    }

    public final void updateImage(ParallaxImage parallaxImage) {
        Intrinsics.checkNotNullParameter(parallaxImage, "parallaxImage");
        this.dispatcher.renderLayers(parallaxImage);
    }

    public void release() {
        // Releasing always pauses first, so the sensor side is stopped and reset.
        this.pause();
        this.dispatcher.clear();
    }

    protected abstract Function1<ParallaxImage, Unit> imageCallback();

    protected abstract Function2<Integer, Bitmap, Unit> layerBitmapCallback();

    protected abstract Function2<Integer, Bitmap, Unit> layerMaskCallback();

    protected abstract Function0<Unit> loadCallback();
}
