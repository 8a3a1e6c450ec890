/*
 * Fans a ParallaxImage out to four callbacks in a fixed order: the whole image first, then every
 * layer's bitmap, then each layer's mask where one exists, and last a single load signal. The
 * callbacks are fixed at construction, and renderLayers is the only method that does anything.
 */
package parallax.view;

import android.graphics.Bitmap;
import java.util.Iterator;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import parallax.model.LayerMask;
import parallax.model.ParallaxImage;
import parallax.model.ParallaxLayer;

public final class ParallaxDispatcher {
    private final Function1<ParallaxImage, Unit> onImage;
    private final Function2<Integer, Bitmap, Unit> onLayerBitmap;
    private final Function2<Integer, Bitmap, Unit> onLayerMask;
    private final Function0<Unit> onLoad;

    public ParallaxDispatcher(
            Function1<? super ParallaxImage, Unit> onImage,
            Function2<? super Integer, ? super Bitmap, Unit> onLayerBitmap,
            Function2<? super Integer, ? super Bitmap, Unit> onLayerMask,
            Function0<Unit> onLoad
    ) {
        Intrinsics.checkNotNullParameter(onImage, "onImage");
        Intrinsics.checkNotNullParameter(onLayerBitmap, "onLayerBitmap");
        Intrinsics.checkNotNullParameter(onLayerMask, "onLayerMask");
        Intrinsics.checkNotNullParameter(onLoad, "onLoad");
        // The casts only narrow the wildcard generic types; the same callback objects are kept.
        this.onImage = (Function1<ParallaxImage, Unit>) onImage;
        this.onLayerBitmap = (Function2<Integer, Bitmap, Unit>) onLayerBitmap;
        this.onLayerMask = (Function2<Integer, Bitmap, Unit>) onLayerMask;
        this.onLoad = onLoad;
    }

    public final void renderLayers(ParallaxImage parallaxImage) {
        Intrinsics.checkNotNullParameter(parallaxImage, "parallaxImage");
        this.onImage.invoke(parallaxImage);

        // All bitmaps go out before any mask. For example, layers 0 and 1 with a mask only on
        // layer 1 give onLayerBitmap(0), onLayerBitmap(1), then onLayerMask(1).
        for (ParallaxLayer layer : parallaxImage.getLayers()) {
            this.onLayerBitmap.invoke(layer.getIndex(), layer.getBitmap());
        }

        Iterator<ParallaxLayer> iterator = parallaxImage.getLayers().iterator();
        while (iterator.hasNext()) {
            ParallaxLayer layer = iterator.next();
            LayerMask mask = layer.getMask();
            // Layers without a mask are skipped, so the mask callback may run fewer times than the
            // bitmap callback, or not at all.
            if (mask != null) {
                this.onLayerMask.invoke(layer.getIndex(), mask.getBitmap());
            }
        }

        // Runs once per call after all layer callbacks, even when the image has no layers.
        this.onLoad.invoke();
    }

    /**
     * Has an empty body, so calling it changes nothing.
     */
    public final void clear() {
    }
}
