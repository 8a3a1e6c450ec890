/*
 * Exponentially smooths a fixed number of channels: each apply() moves every kept value by alpha
 * of its distance to the input and returns a copy. Values start at zero, so with alpha 0.1 a
 * steady input of 1.0 gives 0.1, then 0.19, then 0.271. reset() puts them back to zero.
 */
package motion.sensor;

import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;

/**
 * Low-pass filter: each call moves the kept values by alpha towards the input.
 */
public final class SmoothingFilter {
    private final float alpha;
    private final float[] values;

    public SmoothingFilter(float alpha, int size) {
        this.alpha = alpha;
        this.values = new float[size];
    }

    public final synchronized float[] apply(float[] input) {
        Intrinsics.checkNotNullParameter(input, "input");
        // Reads only the first values.length inputs; a shorter input throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < this.values.length; i++) {
            this.values[i] += this.alpha * (input[i] - this.values[i]);
        }
        // Returns a copy so callers cannot change the kept state.
        return this.values.clone();
    }

    public final synchronized void reset() {
        Arrays.fill(this.values, 0.0F);
    }
}
