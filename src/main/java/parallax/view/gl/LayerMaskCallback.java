/*
 * Unboxes the layer index and forwards each mask bitmap from the dispatcher to the subclass's
 * layerMaskCallback, looked up on every call.
 */
package parallax.view.gl;

import android.graphics.Bitmap;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class LayerMaskCallback extends Lambda implements Function2 {
    LayerMaskCallback(BaseParallaxController controller) {
        super(2);
        this.controller = controller;
    }

    @Override
    public Object invoke(Object index, Object bitmap) {
        // Called only for layers that have a mask, so some indices may never arrive here.
        this.setLayerMask(((Number) index).intValue(), (Bitmap) bitmap);
        return Unit.INSTANCE;
    }

    public final void setLayerMask(int index, Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        controller.layerMaskCallback().invoke(index, bitmap);
    }

    final BaseParallaxController controller;
}
