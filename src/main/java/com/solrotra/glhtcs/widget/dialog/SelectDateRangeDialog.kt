/*
 * Shows a bottom-sheet calendar for picking a date range and passes the start and end dates to the
 * listener as strings. bindView stores the root view and then wires the calendar listeners and the
 * close, previous, next and confirm buttons. On confirm, the dialog reads the selected range. If
 * the range is empty, it falls back to the single selected day and sends it as both start and end.
 * Month changes rewrite the header text.
 */
package com.solrotra.glhtcs.widget.dialog

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.adapter.BiCallback
import app.ui.util.showLegacyToast
import com.solrotra.commonlibrary.util.LogUtils
import com.solrotra.commonlibrary.util.StringUtil
import com.solrotra.glhtcs.R
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import me.shaohui.bottomdialog.BottomDialog

class SelectDateRangeDialog(var listener: BiCallback<String, String>?) : BottomDialog(), CalendarView.OnCalendarInterceptListener,
    CalendarView.OnCalendarRangeSelectListener, CalendarView.OnMonthChangeListener {
    /**
     * Set in bindView before any handler is attached, so every handler below can read it.
     */
    private lateinit var mRootView: View

    private fun initDateRange() {
        mRootView.findViewById<CalendarView>(R.id.mCalendarView).run {
            setOnCalendarRangeSelectListener(this@SelectDateRangeDialog)
            setOnMonthChangeListener(this@SelectDateRangeDialog)
            setOnCalendarInterceptListener(this@SelectDateRangeDialog)
            mRootView.findViewById<CalendarView>(R.id.mCalendarView).let{
                // The range runs from the first day of 2000 up to today, read from the calendar's
                // curYear, curMonth and curDay, so later days raise onSelectOutOfRange.
                setRange(2000, 1, 1, curYear, curMonth, curDay)
            }
            // Posted so the scroll runs after the current message, once the calendar setup above
            // has been applied.
            post {
                mRootView.findViewById<CalendarView>(R.id.mCalendarView).scrollToCurrent()
            }
        }

        mRootView.findViewById<ImageView>(R.id.ivDateRangeClose).setOnClickListener {
            dismiss()
        }

        mRootView.findViewById<TextView>(R.id.tvDateRangeIncrease).setOnClickListener {
            mRootView.findViewById<CalendarView>(R.id.mCalendarView).scrollToNext()
        }
        mRootView.findViewById<TextView>(R.id.tvDateRangeReduce).setOnClickListener {
            mRootView.findViewById<CalendarView>(R.id.mCalendarView).scrollToPre()
        }
        mRootView.findViewById<TextView>(R.id.tvDateRangeConfirm).setOnClickListener {
            val calendars = mRootView.findViewById<CalendarView>(R.id.mCalendarView).selectCalendarRange
            LogUtils.d("dateRange","calendars:${calendars}")
           // With no range selected, the single selected day is used instead.
           if (calendars.isNullOrEmpty()){
               //没有日期范围回调 单日期
               val calendar = mRootView.findViewById<CalendarView>(R.id.mCalendarView).selectedCalendar
               if (!StringUtil.isEmpty(calendar.toString())){
                   listener?.let{
                       // The same day is passed twice so the caller always receives a start and
                       // end pair.
                       it.accept(calendar.toString(),calendar.toString())
                   }
                   dismiss()
               }else{
                   showLegacyToast("请选择日期")
               }
               return@setOnClickListener
           }
            LogUtils.e("dateRange","selectDate:${calendars[0] }  --  ${calendars[calendars.size - 1]}")

            //有日期范围回调
            listener?.let{
                // The range list is taken as ordered, so its first and last entries are the
                // bounds; a three-day pick gives calendars[0] and calendars[2].
                val startDate = calendars[0].toString()
                val endDate = calendars[calendars.size - 1].toString()
                it.accept(startDate, endDate)
            }
            dismiss()
        }
    }

    /**
     * Indexed by getWeek(), so 0 maps to Sunday and 6 to Saturday.
     */
    private val WEEK = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")

    override fun onCalendarRangeSelect(calendar: Calendar, isEnd: Boolean) {
        if (!isEnd) {
            calendar.let {
                val date = "${it.getMonth()}月${it.getDay()}日"
                val dayOfWeek = WEEK[it.getWeek()]
            }
        } else {
            calendar.let {
                val date = "${it.getMonth()}月${it.getDay()}日"
                val dayOfWeek = WEEK[it.getWeek()]
            }
        }
    }

    override fun onSelectOutOfRange(calendar: Calendar, isOutOfMinRange: Boolean) {
        showLegacyToast("${calendar.toString()}${if (isOutOfMinRange) "小于最小选择范围" else "超过最大选择范围"}")
    }

    override fun onCalendarInterceptClick(calendar: Calendar, isClick: Boolean) {
        showLegacyToast("${calendar.toString()}${if (isClick) "拦截不可点击" else "拦截设定为无效日期"}")
    }

    override fun bindView(view: View) {
        // Must be assigned before initDateRange, which looks up every view through it.
        mRootView = view
        initDateRange()
    }

    /**
     * Returns false for every date, so no date is intercepted.
     */
    override fun onCalendarIntercept(calendar: Calendar): Boolean {
        return false
    }

    override fun onCalendarSelectOutOfRange(calendar: Calendar) {
    }

    override fun onMonthChange(year: Int, month: Int) {
        LogUtils.e("dateRange","monthChange:  $year - $month")
        // The header shows year then month in the form <year>年<month>月.
        mRootView.findViewById<TextView>(R.id.tvDateRangeCurrentMonth).text = "${year}年${month}月"
    }

    override fun getLayoutRes(): Int = R.layout.layout_select_date_range

}
