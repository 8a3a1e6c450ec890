/*
 * Holds mutable state shared by the controller, its tilt callback and the renderer. It keeps a
 * listener for two-value tilt arrays, the rotation that sets the axis order, and a load listener.
 * The fields are plain and unsynchronized.
 */
package parallax.view.gl;

import android.content.res.Configuration;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class OrientationState {
    /**
     * Stays null until set, and SensorTiltCallback skips delivery while it is null.
     */
    private Function1<? super float[], Unit> tiltListener;
    /**
     * Starts in portrait, for which SensorTiltCallback reports orientation (index 2, index 1).
     */
    private int rotation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * BaseParallaxController sets this to a SensorTiltCallback, so invoking it performs one tilt
     * read.
     */
    private Function0<Unit> loadListener;

    public final void setTiltListener(Function1<? super float[], Unit> listener) {
        this.tiltListener = listener;
    }

    public final Function1<float[], Unit> getTiltListener() {
        // The cast only narrows the generic type of the stored listener.
        return (Function1<float[], Unit>) this.tiltListener;
    }

    public final int getRotation() {
        return this.rotation;
    }

    public final Function0<Unit> getLoadListener() {
        return this.loadListener;
    }

    public final void setLoadListener(Function0<Unit> listener) {
        this.loadListener = listener;
    }

    /**
     * Any value other than ORIENTATION_PORTRAIT makes SensorTiltCallback use the pair (index 1,
     * index 2).
     */
    public final void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
