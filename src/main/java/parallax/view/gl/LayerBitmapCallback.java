/*
 * Unboxes the layer index and forwards each layer bitmap from the dispatcher to the subclass's
 * layerBitmapCallback, which is looked up on every call.
 */
package parallax.view.gl;

import android.graphics.Bitmap;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class LayerBitmapCallback extends Lambda implements Function2 {
    LayerBitmapCallback(BaseParallaxController controller) {
        super(2);
        this.controller = controller;
    }

    @Override
    public Object invoke(Object index, Object bitmap) {
        // A non-Number index or a non-Bitmap value would throw ClassCastException here.
        this.setLayerBitmap(((Number) index).intValue(), (Bitmap) bitmap);
        return Unit.INSTANCE;
    }

    public final void setLayerBitmap(int index, Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        controller.layerBitmapCallback().invoke(index, bitmap);
    }

    final BaseParallaxController controller;
}
