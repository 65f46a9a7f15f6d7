// Stand-in for MPAndroidChart (not served): the data of a bar chart.
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {

    private float mBarWidth = 0.85f;

    public BarData() {
    }

    public void setBarWidth(float barWidth) {
        mBarWidth = barWidth;
    }

    public float getBarWidth() {
        return mBarWidth;
    }

    /**
     * Puts the i-th entry of every set side by side in group i: groups of width
     * sets * (barWidth + barSpace) + groupSpace, one after another from fromX.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        // With fewer than two sets this stub still places bars; the library throws instead.
        float slot = mBarWidth + barSpace;
        float interval = mDataSets.size() * slot + groupSpace;
        for (int s = 0; s < mDataSets.size(); s++) {
            BarDataSet set = mDataSets.get(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                set.getEntryForIndex(i).setX(fromX + i * interval + groupSpace / 2f + s * slot + slot / 2f);
            }
        }
    }
}
