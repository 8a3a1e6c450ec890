/*
 * Passes each dispatched layer bitmap with its unboxed index to the controller's GlRenderer.
 */
package parallax.view.gl;

import android.graphics.Bitmap;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class RendererLayerBitmapCallback extends Lambda implements Function2 {
    RendererLayerBitmapCallback(GlParallaxController controller) {
        super(2);
        this.controller = controller;
    }

    @Override
    public Object invoke(Object layerIndex, Object bitmap) {
        this.setLayerBitmap(((Number) layerIndex).intValue(), (Bitmap) bitmap);
        return Unit.INSTANCE;
    }

    public final void setLayerBitmap(int layerIndex, Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        // Bitmaps arrive in layer order and all of them come before any mask.
        GlParallaxController.getRenderer(controller).setLayerBitmap(layerIndex, bitmap);
    }

    final GlParallaxController controller;
}
