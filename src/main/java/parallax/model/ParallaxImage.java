/*
 * Holds the layer list as given, without copying or sorting it. GlRenderer orders layers by index
 * itself, so list order only sets the order of the dispatcher's calls.
 */
package parallax.model;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

/**
 * A layered image: its layers in the order the dispatcher sends them.
 */
public final class ParallaxImage {
    private final List<ParallaxLayer> layers;

    public ParallaxImage(List<ParallaxLayer> layers) {
        Intrinsics.checkNotNullParameter(layers, "layers");
        this.layers = layers;
    }

    public final List<ParallaxLayer> getLayers() {
        return this.layers;
    }
}
