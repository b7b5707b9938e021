/*
 * Exposes the DiscreteSeekBarWithTicks styleable array and the indexes of its tick attributes into
 * that array. Read them from a TypedArray obtained with attrs.
 */
package resources;

import com.selbero.azimov.R;

/**
 * The tick mark attributes of DiscreteSeekBarWithTicks, as R gives them.
 */
public final class SeekBarTickStyleable {
    public static final int[] attrs = R.styleable.DiscreteSeekBarWithTicks;
    public static final int tickMark = R.styleable.DiscreteSeekBarWithTicks_android_tickMark;
    public static final int tickMarkTint = R.styleable.DiscreteSeekBarWithTicks_android_tickMarkTint;
    public static final int tickMarkTintMode = R.styleable.DiscreteSeekBarWithTicks_android_tickMarkTintMode;
}
