/*
 * Checks the order in which ParallaxDispatcher calls its four callbacks, by having each callback
 * append a label to a shared list. One 1×1 bitmap serves every layer and mask, since only the
 * calls are compared.
 */
package parallax.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import parallax.model.LayerMask;
import parallax.model.ParallaxImage;
import parallax.model.ParallaxLayer;

@RunWith(RobolectricTestRunner.class)
public class ParallaxDispatcherTest {
    private final List<String> calls = new ArrayList<>();
    /**
     * The callbacks are, in order: image set, layer bitmap, layer mask and load finished. Each is
     * a Kotlin function, so it returns Unit.
     */
    private final ParallaxDispatcher dispatcher = new ParallaxDispatcher(
            image -> record("image"),
            (index, bitmap) -> record("bitmap " + index),
            (index, bitmap) -> record("mask " + index),
            () -> record("load"));

    private Unit record(String call) {
        calls.add(call);
        return Unit.INSTANCE;
    }

    @Test
    public void sendsImageThenBitmapsThenExistingMasksThenLoad() {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        dispatcher.renderLayers(new ParallaxImage(Arrays.asList(
                new ParallaxLayer(0, bitmap, new LayerMask(bitmap)),
                new ParallaxLayer(1, bitmap, null),
                new ParallaxLayer(2, bitmap, new LayerMask(bitmap)))));
        // All bitmaps come before any mask, each group in list order. Layer 1 has no mask and gets
        // no mask call.
        assertEquals(Arrays.asList("image", "bitmap 0", "bitmap 1", "bitmap 2", "mask 0", "mask 2", "load"), calls);
    }

    @Test
    public void imageWithoutLayersStillGetsImageAndLoad() {
        dispatcher.renderLayers(new ParallaxImage(Collections.emptyList()));
        // With no layers, only the opening image call and the closing load call remain.
        assertEquals(Arrays.asList("image", "load"), calls);
    }
}
