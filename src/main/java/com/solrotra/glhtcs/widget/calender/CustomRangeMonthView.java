/*
 * Draws each day cell of a month grid for range selection: a day with a scheme gets an outlined
 * circle, a selected day gets a filled circle, and selected neighbours are joined by bands into
 * one bar. circleRadius is set only in onPreviewHook and read by every drawing method, so that
 * hook must run before cells are drawn. The text paint depends on selection, scheme, the current
 * day, and whether the day is in range and not intercepted.
 */
package com.solrotra.glhtcs.widget.calender;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.RangeMonthView;

public class CustomRangeMonthView extends RangeMonthView {

    /**
     * Radius shared by scheme rings, selection circles and the height of range bands; it stays 0
     * until onPreviewHook sets it.
     */
    public int circleRadius;

    public CustomRangeMonthView(Context context) {
        super(context);
    }

    @Override
    public void onPreviewHook() {
        // Integer division runs before doubling: a smallest side of 73 gives 73 / 5 = 14, then 28,
        // not 29.2.
        circleRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
        // Stroke style makes onDrawScheme draw a ring rather than a disc.
        mSchemePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, circleRadius, mSchemePaint);
    }

    @Override
    public void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        float top = y + mTextBaseLine;
        // Text colour falls back to mOtherMonthTextPaint unless the day passes both checks and
        // isCurrentMonth() is true; isCurrentDay() overrides everything with mCurDayTextPaint.
        boolean isInRange = isInRange(calendar);
        boolean isEnable = !onCalendarIntercept(calendar);
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, top, mSelectTextPaint);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, top, calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() && isInRange && isEnable ?
                    mSchemeTextPaint : mOtherMonthTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, top,
                    calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() && isInRange && isEnable ? mCurMonthTextPaint :
                            mOtherMonthTextPaint);
        }
    }

    @Override
    public boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme,
                        boolean isSelectedPre, boolean isSelectedNext) {

        int cx = x + mItemWidth / 2;
        int cy = y + mItemHeight / 2;

        // Each band spans cy ± circleRadius, the circle's diameter, so bands and circles meet
        // flush. A middle day fills the whole cell width, the end day covers its left half plus a
        // circle, the start day covers its right half plus a circle, and a lone day gets only the
        // circle.
        if (isSelectedPre) {
            if (isSelectedNext) {
                //区间中间的日期
                canvas.drawRect(x, cy - circleRadius, x + mItemWidth, cy + circleRadius, mSelectedPaint);
            } else {
                //结束日期
                canvas.drawRect(x, cy - circleRadius, cx, cy + circleRadius, mSelectedPaint);
                canvas.drawCircle(cx, cy, circleRadius, mSelectedPaint);
            }
        } else {
            if (isSelectedNext) {
                //起始日期
                canvas.drawRect(cx, cy - circleRadius, x + mItemWidth, cy + circleRadius, mSelectedPaint);
            }
            canvas.drawCircle(cx, cy, circleRadius, mSelectedPaint);
        }

        return false;
    }
}
