// Stand-in for MPAndroidChart (not served): the unit conversion the chart settings use.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public abstract class Utils {

    public static float convertDpToPixel(float dp) {
        // Needs no Utils.init; MPAndroidChart returns dp unscaled before init.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
