/*
 * Tests GlParallaxController and GlRenderer together, with GLES20 and GLUtils replaced by
 * recording shadows. Every glDrawArrays stores the last uniform2f offset and uniform1f mask flag,
 * and every texImage2D stores its bitmap. setUp builds a controller over a fresh activity with a
 * shadow rotation-vector sensor, then creates and sizes the surface by hand. Tests feed quaternion
 * sensor events, draw with frame(), and compare each layer's recorded offset to a fraction of
 * FRONT_SHIFT, layer 2's full shift.
 */
package parallax.view.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import motion.sensor.OrientationProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowSensor;
import parallax.model.LayerMask;
import parallax.model.ParallaxImage;
import parallax.model.ParallaxLayer;

/**
 * Drives GlParallaxController as an app does, makes the GL thread's calls itself and records what
 * is drawn: each quad's offset and whether its mask is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GlParallaxControllerTest.RecordingGLES20.class, GlParallaxControllerTest.RecordingGLUtils.class})
public class GlParallaxControllerTest {
    /** The offset of layer 2 when the device tilts forward by TILT (its pitch is -TILT). */
    private static final float TILT = 0.4F;
    // -0.4 * 0.05 * 2 = -0.04: the pitch times the renderer's per-index scale times layer 2's
    // index.
    private static final float FRONT_SHIFT = -TILT * 0.05F * 2;

    // Static because the shadow methods are static. setUp clears both lists, and frame() clears
    // draws before each frame.
    private static final List<float[]> draws = new ArrayList<>();
    private static final List<Bitmap> uploads = new ArrayList<>();
    private static float[] offset;
    private static float masked;

    @Implements(GLES20.class)
    public static class RecordingGLES20 extends ShadowGLES20 {
        @Implementation
        protected static void glUniform2f(int location, float x, float y) {
            // GlRenderer sets the offset and mask flag just before each draw, so the latest values
            // belong to the quad being drawn.
            offset = new float[]{x, y};
        }

        @Implementation
        protected static void glUniform1f(int location, float x) {
            masked = x;
        }

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            draws.add(new float[]{offset[0], offset[1], masked});
        }
    }

    @Implements(GLUtils.class)
    public static class RecordingGLUtils {
        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            uploads.add(bitmap);
        }
    }

    // Separate bitmaps so the upload order can be compared by identity.
    private final Bitmap[] bitmaps = {bitmap(), bitmap(), bitmap()};
    private final Bitmap mask = bitmap();
    // Listed front first: the renderer orders the layers by index.
    private final ParallaxImage image = new ParallaxImage(Arrays.asList(
            new ParallaxLayer(2, bitmaps[2], new LayerMask(mask)),
            new ParallaxLayer(0, bitmaps[0], null),
            new ParallaxLayer(1, bitmaps[1], null)));
    private SensorManager sensorManager;
    private GlParallaxController controller;
    private GLSurfaceView.Renderer renderer;

    @Before
    public void setUp() {
        draws.clear();
        uploads.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Gives the provider a rotation-vector sensor to register for, so tilt can reach the
        // renderer.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        controller = new GlParallaxController(new GLSurfaceView(activity), new OrientationProvider(activity), activity);
        renderer = GlParallaxController.getRenderer(controller);
        // Robolectric runs no GL thread, so the test makes the surface callbacks itself.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 100, 100);
    }

    @Test
    public void showsEveryLayerInIndexOrderWithTheMaskOnItsLayerAlone() {
        controller.updateImage(image);
        frame();
        // Layer bitmaps come first in index order, then the one mask, as uploadTextures does it.
        assertEquals(Arrays.asList(bitmaps[0], bitmaps[1], bitmaps[2], mask), uploads);
        assertEquals(3, draws.size());
        for (int index = 0; index < 3; index++) {
            // Only layer 2 is drawn with uMasked set to 1.
            assertEquals(index == 2 ? 1.0F : 0.0F, draws.get(index)[2], 0.0F);
        }

        // A new image without onImageLoaded leaves the renderer unloaded, so the frame draws
        // nothing even though a bitmap is set.
        GlParallaxController.getRenderer(controller).setImage(image);
        GlParallaxController.getRenderer(controller).setLayerBitmap(0, bitmaps[0]);
        frame();
        assertTrue(draws.isEmpty());
    }

    @Test
    public void tiltShiftsLayersByRollAndPitchInPortrait() throws InterruptedException {
        showTiltedAfterTheWindow();
        // In portrait, forward tilt moves the layers vertically only: layer 2 by -0.04 and layer 1
        // by -0.02.
        assertShift(0.0F, FRONT_SHIFT);
    }

    @Test
    @Config(qualifiers = "land")
    public void tiltShiftsLayersByPitchAndRollInLandscape() throws InterruptedException {
        showTiltedAfterTheWindow();
        // In landscape the same tilt moves them horizontally by the same amounts.
        assertShift(FRONT_SHIFT, 0.0F);
    }

    @Test
    public void withinTheWindowAfterResumeTheTiltIsEasedIn() {
        showTilted();
        frame();
        // Within the window after resume, the first frame is expected to show only one tenth of
        // the full shift.
        assertShift(0.0F, 0.1F * FRONT_SHIFT);
    }

    @Test
    public void pauseStopsTheSensorAndResumeTakesTheNextReadingAsCentre() {
        showTilted();
        controller.pause();
        assertFalse(shadowOf(sensorManager).hasListener(provider()));
        controller.resume();
        assertTrue(shadowOf(sensorManager).hasListener(provider()));
        // After resume the first reading is the reference again, so the same TILT that shifted the
        // layers before now counts as centre.
        tiltForward(TILT);
        frame();
        assertShift(0.0F, 0.0F);
    }

    @Test
    public void pausedFramesReadNoTiltAndCentreTheLayersUntilResume() {
        showTilted();
        int[] reads = {0};
        Function0<Unit> sensorTilt = controller.getState().getLoadListener();
        // Wraps the state's load listener to count how many frames read the tilt, passing each
        // call on unchanged.
        controller.getState().setLoadListener(() -> {
            reads[0]++;
            return sensorTilt.invoke();
        });
        frame();
        assertEquals(1, reads[0]);

        controller.pause();
        // A paused frame skips the load listener and draws with the zero tilt set by onPause.
        frame();
        assertEquals(1, reads[0]);
        assertShift(0.0F, 0.0F);

        controller.resume();
        frame();
        assertEquals(2, reads[0]);

        controller.release();
        // release() forgets the image, so nothing is drawn, and clears the renderer's tilt
        // listener.
        frame();
        assertTrue(draws.isEmpty());
        assertNull(controller.getState().getTiltListener());
    }

    private void showTilted() {
        controller.updateImage(image);
        controller.resume();
        // The reading at zero becomes the reference, so the second reading gives a relative pitch
        // of -TILT.
        tiltForward(0.0F);
        tiltForward(TILT);
    }

    private void showTiltedAfterTheWindow() throws InterruptedException {
        showTilted();
        // Waits past the ease-in window, so the next frame draws the full shift.
        Thread.sleep(1100);
        frame();
    }

    private void tiltForward(float angle) {
        // A rotation-vector event holds the quaternion's x, y and z parts, then its scalar part.
        // The sin and cos of half the angle give a rotation by angle about the x axis.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR))
                .setValues(new float[]{(float) Math.sin(angle / 2), 0.0F, 0.0F, (float) Math.cos(angle / 2)})
                .build());
    }

    private void frame() {
        draws.clear();
        renderer.onDrawFrame(null);
    }

    /** Layer i is shifted by i / 2 times the front layer's shift. */
    private void assertShift(float frontX, float frontY) {
        assertEquals(3, draws.size());
        for (int index = 0; index < 3; index++) {
            // Example: frontY = -0.04 expects 0, -0.02 and -0.04 for layers 0 to 2; the 1e-5
            // tolerance absorbs float rounding.
            assertEquals(frontX * index / 2, draws.get(index)[0], 1e-5F);
            assertEquals(frontY * index / 2, draws.get(index)[1], 1e-5F);
        }
    }

    private OrientationProvider provider() {
        // Returns the provider the controller was built with, so the test can ask the shadow
        // sensor manager whether it is registered.
        return BaseParallaxController.getOrientationProvider(controller);
    }

    private static Bitmap bitmap() {
        return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    }
}
