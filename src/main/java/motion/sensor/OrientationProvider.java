/*
 * Turns rotation-vector sensor events into azimuth, pitch and roll measured from the first
 * reading. start() registers this object at game rate and records whether that worked, and stop()
 * unregisters it. onSensorChanged converts each event through a rotation matrix and stores the
 * result as last, and also as reference when none is set. getOrientation subtracts the reference
 * from last when asked, and reset() clears both so the next reading becomes the new centre.
 */
package motion.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import kotlin.jvm.internal.Intrinsics;

/**
 * Reads the device's orientation from its rotation-vector sensor. Readings arrive on the main
 * thread and are read on the GL thread, so the shared values are guarded by this object's lock.
 */
public final class OrientationProvider implements SensorEventListener {
    private final SensorManager sensorManager;
    private final Sensor sensor;
    /**
     * Volatile so isActive() sees the latest value without taking the lock. It is false when there
     * is no rotation-vector sensor or registration failed.
     */
    private volatile boolean active;
    /**
     * The first reading after construction or reset(); later readings are given relative to it.
     */
    private float[] reference;
    /**
     * The latest reading. It is non-null exactly when reference is, because the first event sets
     * both under the lock and reset() clears both together.
     */
    private float[] last;

    public OrientationProvider(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Null on devices without a rotation-vector sensor, in which case start() leaves the
        // provider inactive.
        this.sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    public final void start() {
        this.active = this.sensor != null
                && this.sensorManager.registerListener(this, this.sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public final void stop() {
        this.sensorManager.unregisterListener(this);
        this.active = false;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final synchronized void reset() {
        this.reference = null;
        this.last = null;
    }

    /**
     * Fills out[0..2] with azimuth, pitch and roll relative to the reference; zeros before any
     * reading.
     */
    public final synchronized void getOrientation(float[] out) {
        Intrinsics.checkNotNullParameter(out, "out");
        for (int i = 0; i < 3; i++) {
            // out needs at least three slots. Example: a reference pitch of 0.0 and a latest pitch
            // of -0.4 give out[1] = -0.4.
            out[i] = this.last == null ? 0.0F : this.last[i] - this.reference[i];
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] rotationMatrix = new float[9];
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        // getOrientation fills and returns the new array. That array is stored by reference below,
        // so each event needs its own or earlier stored readings would change.
        float[] orientation = SensorManager.getOrientation(rotationMatrix, new float[3]);
        // Only the stores take the lock, so the matrix maths does not hold up getOrientation.
        synchronized (this) {
            if (this.reference == null) {
                this.reference = orientation;
            }
            this.last = orientation;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
