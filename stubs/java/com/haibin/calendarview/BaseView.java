// Stand-in for haibin CalendarView (not served): a grid of days with the paints, sizes and range-selection rules its subclasses draw with.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseView extends View {

    CalendarView mDelegate;
    protected Paint mCurMonthTextPaint = new Paint();
    protected Paint mOtherMonthTextPaint = new Paint();
    protected Paint mSchemePaint = new Paint();
    protected Paint mSelectedPaint = new Paint();
    protected Paint mSchemeTextPaint = new Paint();
    protected Paint mSelectTextPaint = new Paint();
    protected Paint mCurDayTextPaint = new Paint();
    protected List<Calendar> mItems = new ArrayList<>();
    protected int mItemHeight;
    protected int mItemWidth;
    protected float mTextBaseLine;
    private float mX, mY;
    private boolean isClick;

    public BaseView(Context context) {
        super(context);
        for (Paint p : new Paint[]{mCurMonthTextPaint, mOtherMonthTextPaint, mSchemeTextPaint, mSelectTextPaint, mCurDayTextPaint}) {
            p.setAntiAlias(true);
            p.setTextAlign(Paint.Align.CENTER);
            p.setFakeBoldText(true);
        }
        for (Paint p : new Paint[]{mSchemePaint, mSelectedPaint}) {
            p.setAntiAlias(true);
            p.setStyle(Paint.Style.FILL);
            p.setStrokeWidth(2);
        }
    }

    /** Takes colours and sizes from the calendar view. */
    final void setup(CalendarView delegate) {
        mDelegate = delegate;
        mCurDayTextPaint.setColor(delegate.mCurDayTextColor);
        mCurMonthTextPaint.setColor(delegate.mCurMonthTextColor);
        mOtherMonthTextPaint.setColor(delegate.mOtherMonthTextColor);
        mSelectTextPaint.setColor(delegate.mSelectedTextColor);
        mSchemeTextPaint.setColor(delegate.mSchemeTextColor);
        mSchemePaint.setColor(delegate.mSchemeThemeColor);
        mSelectedPaint.setColor(delegate.mSelectedThemeColor);
        for (Paint p : new Paint[]{mCurMonthTextPaint, mOtherMonthTextPaint, mSchemeTextPaint, mSelectTextPaint, mCurDayTextPaint}) {
            p.setTextSize(delegate.mDayTextSize);
        }
        mItemHeight = delegate.mCalendarItemHeight;
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - metrics.descent + (metrics.bottom - metrics.top) / 2;
    }

    final void setItems(List<Calendar> items) {
        mItems = items;
        requestLayout();
        invalidate();
    }

    /** Number of rows of days. */
    abstract int getLineCount();

    /** Draws one day at column offset x and row offset y through the subclass's hooks. */
    abstract void drawDay(Canvas canvas, Calendar calendar, int x, int y);

    /** Called before each draw, once the item sizes are known. */
    protected void onPreviewHook() {
    }

    protected final boolean isInRange(Calendar calendar) {
        return mDelegate != null && mDelegate.isInRange(calendar);
    }

    protected final boolean onCalendarIntercept(Calendar calendar) {
        return mDelegate != null && mDelegate.mCalendarInterceptListener != null
                && mDelegate.mCalendarInterceptListener.onCalendarIntercept(calendar);
    }

    /** Whether the day is in the selected range (or is the range start while no end is chosen). */
    protected boolean isCalendarSelected(Calendar calendar) {
        Calendar start = mDelegate == null ? null : mDelegate.mSelectedStartRangeCalendar;
        if (start == null || onCalendarIntercept(calendar)) return false;
        Calendar end = mDelegate.mSelectedEndRangeCalendar;
        if (end == null) return calendar.compareTo(start) == 0;
        return calendar.compareTo(start) >= 0 && calendar.compareTo(end) <= 0;
    }

    protected final boolean isSelectPreCalendar(Calendar calendar) {
        return isCalendarSelected(shift(calendar, -1));
    }

    protected final boolean isSelectNextCalendar(Calendar calendar) {
        return isCalendarSelected(shift(calendar, 1));
    }

    private static Calendar shift(Calendar calendar, int days) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(calendar.getYear(), calendar.getMonth() - 1, calendar.getDay() + days);
        return Calendar.of(c);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getLineCount() * mItemHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mItems.isEmpty() || mDelegate == null) return;
        mItemWidth = getWidth() / 7;
        onPreviewHook();
        for (int i = 0; i < getLineCount(); i++) {
            for (int j = 0; j < 7 && i * 7 + j < mItems.size(); j++) {
                drawDay(canvas, mItems.get(i * 7 + j), j * mItemWidth, i * mItemHeight);
            }
        }
    }

    /** A tap on a day selects it as the library's range mode does. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mX = event.getX();
                mY = event.getY();
                isClick = true;
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - mX) > slop || Math.abs(event.getY() - mY) > slop) isClick = false;
                break;
            case MotionEvent.ACTION_UP:
                if (isClick && mItemWidth > 0 && mItemHeight > 0) {
                    int index = (int) (event.getY() / mItemHeight) * 7 + (int) (event.getX() / mItemWidth);
                    if (index >= 0 && index < mItems.size()) onClickCalendar(mItems.get(index));
                    performClick();
                }
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void onClickCalendar(Calendar calendar) {
        CalendarView d = mDelegate;
        if (onCalendarIntercept(calendar)) {
            d.mCalendarInterceptListener.onCalendarInterceptClick(calendar, true);
            return;
        }
        if (!isInRange(calendar)) {
            if (d.mCalendarRangeSelectListener != null) d.mCalendarRangeSelectListener.onCalendarSelectOutOfRange(calendar);
            return;
        }
        // a first tap starts a range, a later day ends it, an earlier or the same day starts again
        if (d.mSelectedStartRangeCalendar == null || d.mSelectedEndRangeCalendar != null
                || calendar.compareTo(d.mSelectedStartRangeCalendar) <= 0) {
            // The library's range mode also enforces a minimum and maximum range length when the
            // end is tapped, and reports a breach through onSelectOutOfRange. This stub has no
            // such limits, so any later in-range day ends the range.
            d.mSelectedStartRangeCalendar = calendar;
            d.mSelectedEndRangeCalendar = null;
        } else {
            d.mSelectedEndRangeCalendar = calendar;
        }
        if (!calendar.isCurrentMonth()) d.showMonth(calendar.getYear(), calendar.getMonth(), false);
        if (d.mCalendarRangeSelectListener != null) {
            d.mCalendarRangeSelectListener.onCalendarRangeSelect(calendar, d.mSelectedEndRangeCalendar != null);
        }
        d.invalidateDays();
    }
}
