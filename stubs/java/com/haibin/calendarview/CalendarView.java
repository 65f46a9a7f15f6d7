// Stand-in for haibin CalendarView (not served): a month calendar in range-select mode (the mode the app uses) with range limits, month scrolling and listeners.
package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout attributes (read by name when the app declares them in its attrs): month_view and week_view (class names of a
 * RangeMonthView / RangeWeekView with a (Context) constructor), calendar_height, day_text_size, current_day_text_color,
 * current_month_text_color, other_month_text_color, selected_text_color, selected_theme_color, scheme_text_color,
 * scheme_theme_color. Days are selected by tapping them in the month view; the week view is kept hidden, as the library
 * does outside a CalendarLayout.
 */
public class CalendarView extends FrameLayout {

    public interface OnCalendarRangeSelectListener {
        void onCalendarSelectOutOfRange(Calendar calendar);

        void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange);

        void onCalendarRangeSelect(Calendar calendar, boolean isEnd);
    }

    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    final int mCurDayTextColor, mCurMonthTextColor, mOtherMonthTextColor, mSelectedTextColor, mSelectedThemeColor,
            mSchemeTextColor, mSchemeThemeColor, mDayTextSize, mCalendarItemHeight;
    private final Calendar mCurrentDate;
    private Calendar mMinRangeCalendar = Calendar.of(1971, 1, 1);
    private Calendar mMaxRangeCalendar = Calendar.of(2055, 12, 31);
    private Calendar mSelectedCalendar;
    Calendar mSelectedStartRangeCalendar;
    Calendar mSelectedEndRangeCalendar;
    OnCalendarRangeSelectListener mCalendarRangeSelectListener;
    OnCalendarInterceptListener mCalendarInterceptListener;
    private OnMonthChangeListener mMonthChangeListener;
    private final BaseView mMonthView;
    private BaseView mWeekView;
    private int mShownYear;
    private int mShownMonth;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mCurDayTextColor = color(context, attrs, "current_day_text_color", Color.RED);
        mCurMonthTextColor = color(context, attrs, "current_month_text_color", 0xFF111111);
        mOtherMonthTextColor = color(context, attrs, "other_month_text_color", 0xFFe1e1e1);
        mSelectedTextColor = color(context, attrs, "selected_text_color", 0xFF111111);
        mSelectedThemeColor = color(context, attrs, "selected_theme_color", 0x50CFCFCF);
        mSchemeTextColor = color(context, attrs, "scheme_text_color", Color.WHITE);
        mSchemeThemeColor = color(context, attrs, "scheme_theme_color", 0x50CFCFCF);
        mDayTextSize = dimension(context, attrs, "day_text_size", (int) (16 * density));
        mCalendarItemHeight = dimension(context, attrs, "calendar_height", (int) (56 * density));
        mCurrentDate = Calendar.of(java.util.Calendar.getInstance());
        mCurrentDate.setCurrentDay(true);
        mSelectedCalendar = mCurrentDate;
        mMonthView = newView(context, string(context, attrs, "month_view"));
        // No weekday header row is added above the month, unlike the library's view, which shows a
        // week bar.
        addView(mMonthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        String weekView = string(context, attrs, "week_view");
        if (weekView != null) {
            mWeekView = newView(context, weekView);
            mWeekView.setVisibility(GONE);
            addView(mWeekView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        showMonth(mCurrentDate.getYear(), mCurrentDate.getMonth(), false);
    }

    private BaseView newView(Context context, String className) {
        BaseView view;
        try {
            view = className == null ? new DefaultMonthView(context)
                    : (BaseView) Class.forName(className).getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
        view.setup(this);
        return view;
    }

    public int getCurYear() {
        return mCurrentDate.getYear();
    }

    public int getCurMonth() {
        return mCurrentDate.getMonth();
    }

    public int getCurDay() {
        return mCurrentDate.getDay();
    }

    /** Days outside min..max cannot be selected, and the months shown stay within it. */
    public void setRange(int minYear, int minYearMonth, int minYearDay, int maxYear, int maxYearMonth, int maxYearDay) {
        mMinRangeCalendar = Calendar.of(minYear, minYearMonth, minYearDay);
        mMaxRangeCalendar = Calendar.of(maxYear, maxYearMonth, maxYearDay);
        if (!isInRange(mSelectedCalendar)) mSelectedCalendar = mMinRangeCalendar;
        // the month pages are rebuilt for the new range, and the shown page is selected again
        showMonth(mShownYear, mShownMonth, true);
    }

    public void scrollToCurrent() {
        if (!isInRange(mCurrentDate)) return;
        if (mCalendarInterceptListener != null && mCalendarInterceptListener.onCalendarIntercept(mCurrentDate)) return;
        mSelectedCalendar = mCurrentDate;
        showMonth(mCurrentDate.getYear(), mCurrentDate.getMonth(), false);
    }

    public void scrollToNext() {
        showMonth(mShownYear, mShownMonth + 1, false);
    }

    public void scrollToPre() {
        showMonth(mShownYear, mShownMonth - 1, false);
    }

    /** Every day from the range start to the range end; empty until both are chosen. */
    public List<Calendar> getSelectCalendarRange() {
        List<Calendar> calendars = new ArrayList<>();
        if (mSelectedStartRangeCalendar == null || mSelectedEndRangeCalendar == null) return calendars;
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(mSelectedStartRangeCalendar.getYear(), mSelectedStartRangeCalendar.getMonth() - 1,
                mSelectedStartRangeCalendar.getDay());
        for (Calendar day = Calendar.of(c); day.compareTo(mSelectedEndRangeCalendar) <= 0; day = Calendar.of(c)) {
            day.setCurrentDay(day.equals(mCurrentDate));
            calendars.add(day);
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return calendars;
    }

    public Calendar getSelectedCalendar() {
        return mSelectedCalendar;
    }

    public void setOnCalendarRangeSelectListener(OnCalendarRangeSelectListener listener) {
        mCalendarRangeSelectListener = listener;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        mCalendarInterceptListener = listener;
        invalidateDays();
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthChangeListener = listener;
    }

    boolean isInRange(Calendar calendar) {
        return calendar.compareTo(mMinRangeCalendar) >= 0 && calendar.compareTo(mMaxRangeCalendar) <= 0;
    }

    /** Shows the month (kept within the range); tells the month listener when the month changed. */
    void showMonth(int year, int month, boolean notifyAlways) {
        int index = Math.max(mMinRangeCalendar.getYear() * 12 + mMinRangeCalendar.getMonth() - 1,
                Math.min(mMaxRangeCalendar.getYear() * 12 + mMaxRangeCalendar.getMonth() - 1, year * 12 + month - 1));
        year = index / 12;
        month = index % 12 + 1;
        boolean changed = year != mShownYear || month != mShownMonth;
        mShownYear = year;
        mShownMonth = month;
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        c.add(java.util.Calendar.DAY_OF_MONTH, -(c.get(java.util.Calendar.DAY_OF_WEEK) - 1));
        // Only this one month is laid out, so months change only through the scroll methods or a
        // tap on another month's day; the library's month pager also turns by swiping.
        mMonthView.setItems(days(c, 42, year, month));
        if (mWeekView != null) {
            Calendar day = mSelectedStartRangeCalendar != null ? mSelectedStartRangeCalendar : mSelectedCalendar;
            c.clear();
            c.set(day.getYear(), day.getMonth() - 1, day.getDay() - day.getWeek());
            mWeekView.setItems(days(c, 7, day.getYear(), day.getMonth()));
        }
        if ((changed || notifyAlways) && mMonthChangeListener != null) mMonthChangeListener.onMonthChange(year, month);
    }

    private List<Calendar> days(java.util.Calendar from, int count, int year, int month) {
        List<Calendar> days = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Calendar day = Calendar.of(from);
            day.setCurrentMonth(day.getYear() == year && day.getMonth() == month);
            day.setCurrentDay(day.equals(mCurrentDate));
            days.add(day);
            from.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    void invalidateDays() {
        mMonthView.invalidate();
        if (mWeekView != null) mWeekView.invalidate();
    }

    private static TypedArray attr(Context context, AttributeSet attrs, String name) {
        int id = attrs == null ? 0 : context.getResources().getIdentifier(name, "attr", context.getPackageName());
        return id == 0 ? null : context.obtainStyledAttributes(attrs, new int[]{id});
    }

    private static int color(Context context, AttributeSet attrs, String name, int def) {
        TypedArray a = attr(context, attrs, name);
        if (a == null) return def;
        int value = a.getColor(0, def);
        a.recycle();
        return value;
    }

    private static int dimension(Context context, AttributeSet attrs, String name, int def) {
        TypedArray a = attr(context, attrs, name);
        if (a == null) return def;
        int value = a.getDimensionPixelSize(0, def);
        a.recycle();
        return value;
    }

    private static String string(Context context, AttributeSet attrs, String name) {
        TypedArray a = attr(context, attrs, name);
        if (a == null) return null;
        String value = a.getString(0);
        a.recycle();
        return value;
    }
}
