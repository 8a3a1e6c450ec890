/*
 * Serves as the dispatcher's image callback for BaseParallaxController. On each new image it
 * resets the orientation provider and the smoothing filter, then passes the image to the
 * subclass's imageCallback.
 */
package parallax.view.gl;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import parallax.model.ParallaxImage;

final class ImageUpdateCallback extends Lambda implements Function1 {
    ImageUpdateCallback(BaseParallaxController controller) {
        super(1);
        this.controller = controller;
    }

    @Override
    public Object invoke(Object image) {
        this.applyImage((ParallaxImage) image);
        return Unit.INSTANCE;
    }

    public final void applyImage(ParallaxImage parallaxImage) {
        Intrinsics.checkNotNullParameter(parallaxImage, "parallaxImage");
        // Resetting before the handoff means tilt for the new image starts from fresh sensor and
        // filter state.
        BaseParallaxController.getOrientationProvider(controller).reset();
        BaseParallaxController.getFilter(controller).reset();
        controller.imageCallback().invoke(parallaxImage);
    }

    final BaseParallaxController controller;
}
