/*
 * Displays a list of VoterMessage search results in a RecyclerView, one inflated row per message.
 * onBindViewHolder fills each row through ViewHolder.bind, which shows a dash for blank fields and
 * colors each literal occurrence of keyWord in the name and title. Clicks on the row or on its
 * phone field go to the listener set through setOnItemClickListener. The divider is hidden on the
 * last row.
 */
package com.solrotra.glhtcs.liuyan

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solrotra.commonlibrary.domain.VoterMessage
import com.solrotra.commonlibrary.util.StringUtil
import com.solrotra.glhtcs.R

import java.util.regex.Matcher
import java.util.regex.Pattern

class LiuyanSearchAdapter(
    var mData: MutableList<VoterMessage>?,
    var keyWord: String?
) : RecyclerView.Adapter<LiuyanSearchAdapter.ViewHolder>() {

    /**
     * Gives an em dash when StringUtil.isEmpty reports the value empty, so each text field shows a
     * placeholder instead of staying blank; otherwise the string is returned as is.
     */
    private fun replaceValue(s: String?): String {
        if (StringUtil.isEmpty(s)) {
            return "—"
        }
        return s!!
    }

    var listener: OnItemClickListener? = null
    override fun getItemCount(): Int {
        return if (mData == null || mData!!.size == 0) {
            0
        } else mData!!.size
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    interface OnItemClickListener {
        fun onItemClick(responseItem: VoterMessage)
        fun onPhoneClick(responseItem: VoterMessage)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_liuyan_search, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val item = mData!![position]
        viewHolder.bind(item)
        // Listeners are reassigned on every bind so that a recycled row reports the item it now
        // shows, not the one it was first bound to.
        viewHolder.itemView.setOnClickListener { listener?.onItemClick(item) }
        viewHolder.itemView.findViewById<TextView>(R.id.tvPhone)
            .setOnClickListener { listener?.onPhoneClick(item) }

        //最后一个
        if (position == mData!!.size - 1) {
            // Both branches set the visibility because rows are recycled; a row that was last
            // earlier would otherwise keep a hidden divider. INVISIBLE keeps the divider's space,
            // so row heights stay equal.
            viewHolder.itemView.findViewById<View>(R.id.dividerView).visibility = View.INVISIBLE
        } else {
            viewHolder.itemView.findViewById<View>(R.id.dividerView).visibility = View.VISIBLE
        }
    }

    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(item: VoterMessage) {
            itemView.findViewById<TextView>(R.id.tvName).text =
                keyWordMatcher(replaceValue(item.userName), itemView.context)
            itemView.findViewById<TextView>(R.id.tvPhone).text = replaceValue(item.phone)
            itemView.findViewById<TextView>(R.id.tvDdAccount).text = replaceValue(item.dingtalkNum)
            itemView.findViewById<TextView>(R.id.tvEmail).text = replaceValue(item.mail)
            itemView.findViewById<TextView>(R.id.tvCompanyName).text = replaceValue(item.deptName)
            itemView.findViewById<TextView>(R.id.tvTitle).text =
                keyWordMatcher(replaceValue(item.title), itemView.context)
            itemView.findViewById<TextView>(R.id.tvContent).text = replaceValue(item.content)
            itemView.findViewById<TextView>(R.id.tvRepresentative).text = replaceValue(item.toUserName)
            itemView.findViewById<TextView>(R.id.tvSubmitTime).text = replaceValue(item.createTime)
        }
    }

    /**
     * keyWord must be non-null whenever a row binds, or the !! throws. Matching is case-sensitive,
     * and matches do not overlap: content "abcab" with keyWord "ab" gets colored spans 0–2 and
     * 3–5. A keyword that occurs in the dash placeholder is colored there too.
     */
    private fun keyWordMatcher(content: String, context: Context): SpannableString {
        //创建一个 SpannableString对象
        val sp = SpannableString(content)
        // the keyword is matched literally, not as a regular expression
        val p = Pattern.compile(Pattern.quote(keyWord!!))
        val m: Matcher = p.matcher(sp)
        //循环查找
        while (m.find()) {
            //获取关键字的起始和结束位置
            val start = m.start()
            // end is exclusive, which is the form setSpan expects.
            val end = m.end()
            //对特定文字进行颜色改变
            sp.setSpan(
                ForegroundColorSpan(context.resources.getColor(R.color.color_D9251D)),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return sp
    }


}
