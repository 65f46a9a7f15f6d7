// Stand-in for the support library's FastOutSlowInInterpolator (no registry here serves the support library), which MaterialHeader's progress drawable uses; the AndroidX one is the same curve.
package android.support.v4.view.animation;

public class FastOutSlowInInterpolator extends androidx.interpolator.view.animation.FastOutSlowInInterpolator {
}
