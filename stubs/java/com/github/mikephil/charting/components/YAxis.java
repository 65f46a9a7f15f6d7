// Stand-in for MPAndroidChart (not served): a y axis; without a set minimum/maximum it leaves 10% space below and above the data.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    /**
     * Fixed at 10% in this stub; in the library, setSpaceTop and setSpaceBottom change these
     * percentages.
     */
    private final float mSpacePercentTop = 10f;
    private final float mSpacePercentBottom = 10f;

    @Override
    public void calculate(float dataMin, float dataMax) {
        float min = dataMin;
        float max = dataMax;
        if (Math.abs(max - min) == 0f) {
            max = max + 1f;
            min = min - 1f;
        }
        float range = Math.abs(max - min);
        mAxisMinimum = mCustomAxisMin ? mAxisMinimum : min - (range / 100f) * mSpacePercentBottom;
        mAxisMaximum = mCustomAxisMax ? mAxisMaximum : max + (range / 100f) * mSpacePercentTop;
        mAxisRange = Math.abs(mAxisMinimum - mAxisMaximum);
    }
}
