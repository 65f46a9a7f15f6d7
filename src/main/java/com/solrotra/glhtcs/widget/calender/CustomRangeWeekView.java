package com.solrotra.glhtcs.widget.calender;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.RangeWeekView;

/**
 * Week row version of the month view; y is absent because a week view has only one row, so
 * vertical centres use p alone.
 */
public class CustomRangeWeekView extends RangeWeekView {

    public int circleRadius;

    public CustomRangeWeekView(Context context) {
        super(context);
    }

    @Override
    public void d() {
        // Same sizing as the month view: min(q, p) / 5 * 2, so a 100x80 cell gives a radius of 32.
        circleRadius = Math.min(q, p) / 5 * 2;
        h.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDrawScheme(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        // Only x is passed here, so the circle centre sits at p / 2 from the top of the row.
        canvas.drawCircle(x + q / 2, p / 2, circleRadius, h);
    }

    @Override
    public void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        int cx = x + q / 2;
        // The text baseline is r from the top of the single row, with no y offset added.
        float top = r;
        boolean isInRange = a(calendar);
        boolean isEnable = !c(calendar);
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.b()), cx, top, k);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.b()), cx, top, calendar.w() ? l : calendar.x() && isInRange && isEnable ?
                    j : c);
        } else {
            canvas.drawText(String.valueOf(calendar.b()), cx, top,
                    calendar.w() ? l : calendar.x() && isInRange && isEnable ? b :
                            c);
        }
    }

    @Override
    public boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme,
                                        boolean isSelected, boolean isRangeEnd) {

        int cx = x + q / 2;
        // The vertical centre is half the row height, with no y offset added.
        int cy = p / 2;

        if (isSelected) {
            // In the first branch the bar fills the whole cell so consecutive days in the range
            // connect.
            if (isRangeEnd) {
                //区间中间的日期
                canvas.drawRect(x, cy - circleRadius, x + q, cy + circleRadius, i);
            } else {
                //结束日期
                canvas.drawRect(x, cy - circleRadius, cx, cy + circleRadius, i);
                canvas.drawCircle(cx, cy, circleRadius, i);
            }
        } else {
            if (isRangeEnd) {
                //起始日期
                canvas.drawRect(cx, cy - circleRadius, x + q, cy + circleRadius, i);
            }
            canvas.drawCircle(cx, cy, circleRadius, i);
        }

        // Returning false means the scheme marker is not drawn over the selection.
        return false;
    }
}
