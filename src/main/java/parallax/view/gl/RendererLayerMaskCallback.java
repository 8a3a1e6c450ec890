/*
 * Passes each dispatched mask bitmap with its unboxed layer index to the controller's GlRenderer.
 */
package parallax.view.gl;

import android.graphics.Bitmap;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class RendererLayerMaskCallback extends Lambda implements Function2 {
    RendererLayerMaskCallback(GlParallaxController controller) {
        super(2);
        this.controller = controller;
    }

    @Override
    public Object invoke(Object layerIndex, Object bitmap) {
        this.setLayerMask(((Number) layerIndex).intValue(), (Bitmap) bitmap);
        return Unit.INSTANCE;
    }

    public final void setLayerMask(int layerIndex, Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        // Runs after every layer bitmap for the same image has been sent.
        GlParallaxController.getRenderer(controller).setLayerMask(layerIndex, bitmap);
    }

    final GlParallaxController controller;
}
