/*
 * Runs the library end to end once. It builds a three-layer image, hands it to a
 * GlParallaxController over a GLSurfaceView, then plays the GL thread: it creates and sizes the
 * surface and draws five frames while feeding rotation-vector events of growing tilt. Nothing is
 * asserted; the run passes if no call throws, then pauses, releases and prints one line.
 */
package parallax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import java.util.Arrays;
import motion.sensor.OrientationProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import parallax.model.LayerMask;
import parallax.model.ParallaxImage;
import parallax.model.ParallaxLayer;
import parallax.view.gl.GlParallaxController;

/**
 * The library's example, run under Robolectric: `mvn -B -q test -Dtest=ParallaxExample`. It uses
 * the library as an app does; besides that it does the host's part alone: the device's
 * rotation-vector sensor and the GL thread's calls, which Robolectric does not make.
 */
@RunWith(RobolectricTestRunner.class)
public class ParallaxExample {
    @Test
    public void showAndTilt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric starts with no sensors. Adding one lets getDefaultSensor find it, so
        // OrientationProvider gets a non-null sensor.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));

        GLSurfaceView view = new GLSurfaceView(activity);
        view.setEGLContextClientVersion(2);
        activity.setContentView(view);
        GlParallaxController controller = new GlParallaxController(view, new OrientationProvider(activity), activity);

        // Layer 2's mask is opaque black, so its alpha is 1 everywhere and layer 2 shows in full.
        controller.updateImage(new ParallaxImage(Arrays.asList(
                new ParallaxLayer(0, solid(Color.BLUE), null),
                new ParallaxLayer(1, solid(Color.GREEN), null),
                new ParallaxLayer(2, solid(Color.RED), new LayerMask(solid(Color.BLACK))))));
        controller.resume();

        GLSurfaceView.Renderer renderer = GlParallaxController.getRenderer(controller);
        // Robolectric runs no GL thread, so the test makes the surface callbacks itself;
        // GlRenderer ignores the null arguments.
        renderer.onSurfaceCreated(null, null);
        // A portrait-sized surface. Here the renderer passes the activity's configuration
        // orientation to the state.
        renderer.onSurfaceChanged(null, 1080, 1920);
        for (int frame = 0; frame < 5; frame++) {
            // The device tilts forward a little more each frame.
            float half = frame * 0.05F;
            // The values are a unit quaternion about the x axis with half-angle half, so frame f
            // rotates by f * 0.1 rad: 0, 0.1 and so on up to 0.4. The first event, at angle 0,
            // becomes the provider's reference.
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR))
                    .setValues(new float[]{(float) Math.sin(half), 0.0F, 0.0F, (float) Math.cos(half)})
                    .build());
            renderer.onDrawFrame(null);
        }

        controller.pause();
        controller.release();
        System.out.println("Showed a three-layer image over five tilted frames, then paused and released.");
    }

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
