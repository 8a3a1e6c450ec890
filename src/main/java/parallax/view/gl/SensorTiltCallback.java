/*
 * Reads the current orientation into a three-value array and picks two of its values in an order
 * set by OrientationState's rotation. It may smooth the pair before handing it to the tilt
 * listener. It is installed as the state's load listener, so each invoke yields one reading.
 */
package parallax.view.gl;

import android.content.res.Configuration;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class SensorTiltCallback extends Lambda implements Function0 {
    SensorTiltCallback(BaseParallaxController controller) {
        super(0);
        this.controller = controller;
    }

    @Override
    public Object invoke() {
        this.updateTilt();
        return Unit.INSTANCE;
    }

    public final void updateTilt() {
        // Starts zeroed, so any slot the provider leaves unwritten reads as 0.
        float[] currentRotation = new float[]{0.0F, 0.0F, 0.0F};
        BaseParallaxController.getOrientationProvider(controller).getOrientation(currentRotation);
        float[] adjustedTilt;

        // The axis order depends on the current rotation.
        if (controller.getState().getRotation() == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait gives the pair (index 2, index 1); any other rotation gives (index 1,
            // index 2).
            adjustedTilt = new float[]{currentRotation[2], currentRotation[1]};
        } else {
            // For example, a reading {a, b, c} gives {c, b} in portrait and {b, c} otherwise.
            adjustedTilt = new float[]{currentRotation[1], currentRotation[2]};
        }

        // Read on each call, so a listener set later is picked up.
        Function1 tiltListener = controller.getState().getTiltListener();

        if (tiltListener != null) {
            float[] tilt;
            // Filtered only within a second after resuming and while the provider is active.
            if (System.currentTimeMillis() <= BaseParallaxController.getLastUpdateTime(controller) + 1000 && BaseParallaxController.getOrientationProvider(controller).isActive()) {
                tilt = BaseParallaxController.getFilter(controller).apply(adjustedTilt);
            } else {
                tilt = adjustedTilt;
            }

            // The listener receives either the filter's result or the raw two-element array.
            tiltListener.invoke(tilt);
        }
    }

    final BaseParallaxController controller;
}
