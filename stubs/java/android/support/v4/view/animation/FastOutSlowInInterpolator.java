// Stand-in for the support library's FastOutSlowInInterpolator (no registry here serves the support library), which MaterialHeader's progress drawable uses.
package android.support.v4.view.animation;

import android.view.animation.Interpolator;

public class FastOutSlowInInterpolator implements Interpolator {

    private final Interpolator interpolator = new androidx.interpolator.view.animation.FastOutSlowInInterpolator();

    @Override
    public float getInterpolation(float input) {
        return interpolator.getInterpolation(input);
    }
}
