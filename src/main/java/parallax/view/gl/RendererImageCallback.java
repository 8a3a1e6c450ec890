/*
 * Passes each dispatched image to the controller's GlRenderer through setImage.
 */
package parallax.view.gl;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import parallax.model.ParallaxImage;

final class RendererImageCallback extends Lambda implements Function1 {
    RendererImageCallback(GlParallaxController controller) {
        super(1);
        this.controller = controller;
    }

    @Override
    public Object invoke(Object image) {
        this.renderImage((ParallaxImage) image);
        return Unit.INSTANCE;
    }

    public final void renderImage(ParallaxImage parallaxImage) {
        Intrinsics.checkNotNullParameter(parallaxImage, "parallaxImage");
        // This is reached only after ImageUpdateCallback has reset the provider and the filter.
        GlParallaxController.getRenderer(controller).setImage(parallaxImage);
    }

    final GlParallaxController controller;
}
