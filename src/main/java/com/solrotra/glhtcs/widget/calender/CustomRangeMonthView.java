package com.solrotra.glhtcs.widget.calender;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.RangeMonthView;

/**
 * Draws a date range in the month grid, joining days inside the range with bars and capping each
 * end with a circle.
 */
public class CustomRangeMonthView extends RangeMonthView {

    public int circleRadius;

    public CustomRangeMonthView(Context context) {
        super(context);
    }

    @Override
    public void d() {
        // Integer math divides first: a 100x80 cell gives 80 / 5 * 2 = 32, so the circle spans 64
        // of the 80 units.
        circleRadius = Math.min(q, p) / 5 * 2;
        // The scheme marker is drawn as a ring so it stays visible over the filled range bars.
        h.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        canvas.drawCircle(x + q / 2, y + p / 2, circleRadius, h);
    }

    @Override
    public void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = x + q / 2;
        float top = y + r;
        // Text colour falls back to c unless the day passes both checks and x() is true; w()
        // overrides everything with l.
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
    public boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme,
                        boolean isSelected, boolean isRangeEnd) {

        int cx = x + q / 2;
        int cy = y + p / 2;

        if (isSelected) {
            // The first branch fills the whole cell width so neighbouring middle days join into
            // one bar.
            if (isRangeEnd) {
                //区间中间的日期
                canvas.drawRect(x, cy - circleRadius, x + q, cy + circleRadius, i);
            } else {
                //结束日期
                canvas.drawRect(x, cy - circleRadius, cx, cy + circleRadius, i);
                canvas.drawCircle(cx, cy, circleRadius, i);
            }
        } else {
            // The half bar runs from the centre to the right edge, opening the range toward the
            // following day.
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
