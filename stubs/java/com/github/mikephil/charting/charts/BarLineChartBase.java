// Stand-in for MPAndroidChart (not served): a chart with x and y axes; computes axis ranges and labels, draws axes and labels plainly, highlights the value tapped.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {

    protected YAxis mAxisLeft = new YAxis();
    protected YAxis mAxisRight = new YAxis();
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return mScaleXEnabled;
    }

    public boolean isScaleYEnabled() {
        return mScaleYEnabled;
    }

    @Override
    protected void calcMinMax() {
        // Both y axes take the range of all data sets here; MPAndroidChart gives each axis only
        // the data sets that depend on it.
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mData != null) computeAxes();
    }

    /** Label values of the three axes for their current ranges (done again before each draw). */
    private void computeAxes() {
        mXAxis.computeAxisValues(mXAxis.mAxisMinimum, mXAxis.mAxisMaximum);
        mAxisLeft.computeAxisValues(mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum);
        mAxisRight.computeAxisValues(mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum);
    }

    protected RectF getContentRect() {
        float space = Utils.convertDpToPixel(10f);
        float labels = Utils.convertDpToPixel(30f);
        // Margins are fixed dp amounts; MPAndroidChart measures the axis label widths and the
        // legend to size the content area.
        return new RectF(mExtraLeftOffset + (mAxisLeft.isEnabled() ? labels : space),
                mExtraTopOffset + space,
                getWidth() - mExtraRightOffset - (mAxisRight.isEnabled() ? labels : space),
                getHeight() - mExtraBottomOffset - (mXAxis.isEnabled() ? Utils.convertDpToPixel(20f) : space));
    }

    /** Pixel position of a value (x on the x axis, y on the left axis). */
    protected float[] getPixelForValues(float x, float y) {
        // Positions always follow the left axis and ignore zoom and pan; MPAndroidChart maps each
        // data set through the transformer of its own axis.
        RectF r = getContentRect();
        float xRange = mXAxis.mAxisMaximum - mXAxis.mAxisMinimum;
        float yRange = mAxisLeft.mAxisMaximum - mAxisLeft.mAxisMinimum;
        return new float[]{
                r.left + (x - mXAxis.mAxisMinimum) / (xRange == 0f ? 1f : xRange) * r.width(),
                r.bottom - (y - mAxisLeft.mAxisMinimum) / (yRange == 0f ? 1f : yRange) * r.height()};
    }

    @Override
    protected float[] getMarkerPosition(Highlight high) {
        return getPixelForValues(high.getX(), high.getY());
    }

    /** The entry closest to a touch point: closest in x, then in y. */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) return null;
        Highlight best = null;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            DataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float[] p = getPixelForValues(e.getX(), e.getY());
                float dx = Math.abs(p[0] - x);
                float dy = Math.abs(p[1] - y);
                if (dx < bestDx - 0.5f || (Math.abs(dx - bestDx) <= 0.5f && dy < bestDy)) {
                    best = new Highlight(e.getX(), e.getY(), i);
                    best.setDraw(p[0], p[1]);
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        return best;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps are handled, so dragging and pinch zoom do nothing and the scale flags change
        // nothing; MPAndroidChart's touch listener also pans and zooms.
        if (mData == null) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
            // tapping the highlighted value again clears the highlight
            highlightValue(h != null && valuesToHighlight() && h.equalTo(mIndicesToHighlight[0]) ? null : h);
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void drawChart(Canvas canvas) {
        computeAxes();
        RectF r = getContentRect();
        mPaint.setStyle(Paint.Style.FILL);
        if (mXAxis.isEnabled()) {
            drawAxisLine(canvas, mXAxis, r.left, r.bottom, r.right, r.bottom);
            mPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < mXAxis.mEntryCount; i++) {
                float px = getPixelForValues(mXAxis.mEntries[i], 0f)[0];
                if (mXAxis.isDrawGridLinesEnabled()) drawGridLine(canvas, mXAxis, px, r.top, px, r.bottom);
                drawLabel(canvas, mXAxis, i, px, r.bottom + mXAxis.getTextSize() + Utils.convertDpToPixel(4f));
            }
        }
        drawYAxis(canvas, mAxisLeft, r, r.left, Paint.Align.RIGHT, -Utils.convertDpToPixel(4f));
        drawYAxis(canvas, mAxisRight, r, r.right, Paint.Align.LEFT, Utils.convertDpToPixel(4f));
        drawData(canvas, r);
    }

    protected abstract void drawData(Canvas canvas, RectF content);

    private void drawYAxis(Canvas canvas, YAxis axis, RectF r, float x, Paint.Align align, float textOffset) {
        if (!axis.isEnabled()) return;
        drawAxisLine(canvas, axis, x, r.top, x, r.bottom);
        float yRange = axis.mAxisMaximum - axis.mAxisMinimum;
        mPaint.setTextAlign(align);
        for (int i = 0; i < axis.mEntryCount; i++) {
            float py = r.bottom - (axis.mEntries[i] - axis.mAxisMinimum) / (yRange == 0f ? 1f : yRange) * r.height();
            if (axis.isDrawGridLinesEnabled()) drawGridLine(canvas, axis, r.left, py, r.right, py);
            drawLabel(canvas, axis, i, x + textOffset, py + axis.getTextSize() / 3f);
        }
    }

    private void drawAxisLine(Canvas canvas, AxisBase axis, float x1, float y1, float x2, float y2) {
        if (!axis.isDrawAxisLineEnabled()) return;
        mPaint.setColor(axis.getAxisLineColor());
        mPaint.setStrokeWidth(axis.getAxisLineWidth());
        canvas.drawLine(x1, y1, x2, y2, mPaint);
    }

    private void drawGridLine(Canvas canvas, AxisBase axis, float x1, float y1, float x2, float y2) {
        mPaint.setColor(axis.getGridColor());
        mPaint.setStrokeWidth(1f);
        canvas.drawLine(x1, y1, x2, y2, mPaint);
    }

    private void drawLabel(Canvas canvas, AxisBase axis, int index, float x, float y) {
        mPaint.setColor(axis.getTextColor());
        mPaint.setTextSize(axis.getTextSize());
        canvas.drawText(axis.getFormattedLabel(index), x, y, mPaint);
    }
}
