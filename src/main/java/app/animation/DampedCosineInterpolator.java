/*
 * Interpolator producing a decaying oscillation that starts at 0, overshoots, and settles toward
 * 1.
 */
package app.animation;

import android.view.animation.Interpolator;

public class DampedCosineInterpolator implements Interpolator {

    public double frequency = 5d;
    public double decay = 0.5d;

    // Damped oscillation: 1 - e^(-t / decay) * cos(frequency * t)
    @Override
    public float getInterpolation(float input) {
        // With the defaults at input 1: 1 - e^-2·cos 5 ≈ 1 - 0.135·0.284 ≈ 0.96.
        return (float) (1d + (-1d * Math.pow(Math.E, -input / decay)) * Math.cos(frequency * input));
    }

}
