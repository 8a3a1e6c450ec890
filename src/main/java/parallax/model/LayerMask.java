/*
 * Wraps the one non-null bitmap used as a layer's mask. GlRenderer's shader samples only its
 * alpha, so its colour channels have no effect.
 */
package parallax.model;

import android.graphics.Bitmap;
import kotlin.jvm.internal.Intrinsics;

/**
 * A layer's mask: its bitmap's alpha multiplies the layer's own.
 */
public final class LayerMask {
    private final Bitmap bitmap;

    public LayerMask(Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        this.bitmap = bitmap;
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }
}
