// Stand-in for MPAndroidChart (not served): a bar chart, drawn as plain rectangles from 0 with optional value texts.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        // Each bar is a rectangle and its value text sits on the bar's top edge; MPAndroidChart
        // offsets that text above the bar and draws an overlay on the highlighted bar.
        float half = mData.getBarWidth() / 2f;
        canvas.save();
        canvas.clipRect(content);
        for (BarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float[] topLeft = getPixelForValues(e.getX() - half, e.getY());
                float[] bottomRight = getPixelForValues(e.getX() + half, 0f);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(topLeft[0], Math.min(topLeft[1], bottomRight[1]), bottomRight[0],
                        Math.max(topLeft[1], bottomRight[1]), mPaint);
                if (set.isDrawValuesEnabled()) {
                    mPaint.setColor(set.getValueTextColor());
                    mPaint.setTextSize(set.getValueTextSize());
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(set.getValueFormatter().getBarLabel(e), (topLeft[0] + bottomRight[0]) / 2f, topLeft[1], mPaint);
                }
            }
        }
        canvas.restore();
    }
}
