/*
 * Immutable holder of a layer's index, its required bitmap and an optional mask. The index sets
 * both draw order and how far the layer moves: GlRenderer shifts each layer by the tilt times 0.05
 * times its index, so layer 0 never moves.
 */
package parallax.model;

import android.graphics.Bitmap;
import kotlin.jvm.internal.Intrinsics;

/**
 * One layer of a ParallaxImage. The index orders the layers back (0) to front; the mask may be
 * null.
 */
public final class ParallaxLayer {
    private final int index;
    private final Bitmap bitmap;
    private final LayerMask mask;

    public ParallaxLayer(int index, Bitmap bitmap, LayerMask mask) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        this.index = index;
        this.bitmap = bitmap;
        this.mask = mask;
    }

    public final int getIndex() {
        return this.index;
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    public final LayerMask getMask() {
        return this.mask;
    }
}
