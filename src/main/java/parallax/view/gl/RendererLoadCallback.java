/*
 * Tells the controller's GlRenderer that an image has been fully dispatched.
 */
package parallax.view.gl;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RendererLoadCallback extends Lambda implements Function0 {
    RendererLoadCallback(GlParallaxController controller) {
        super(0);
        this.controller = controller;
    }

    @Override
    public Object invoke() {
        this.dispatchLoad();
        return Unit.INSTANCE;
    }

    public final void dispatchLoad() {
        // This is the last renderer call for each image dispatch.
        GlParallaxController.getRenderer(controller).onImageLoaded();
    }

    final GlParallaxController controller;
}
