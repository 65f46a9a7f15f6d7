/*
 * Shows personal messages in a RecyclerView. Each row is inflated from item_personal_message and
 * filled by ViewHolder.bind from the PersonalMessage at its position. A tap on the row reports
 * that message to the listener given through setOnItemClickListener. mData is read on every count
 * and bind, so a caller that changes the list must notify the adapter itself.
 */
package com.solrotra.glhtcs.notice_message

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solrotra.commonlibrary.domain.PersonalMessage
import com.solrotra.glhtcs.R

/**
 * 个人消息列表：未读（readFlag 为 0）的显示红点、标题加粗
 */
class MessageAdapter(var mData: MutableList<PersonalMessage>) : RecyclerView.Adapter<MessageAdapter.ViewHolder>() {

    /**
     * Null until set; while it is null, the safe call in onBindViewHolder makes row taps do
     * nothing.
     */
    var listener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(message: PersonalMessage)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int = mData.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_personal_message, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val item = mData[position]
        viewHolder.bind(item)
        // The lambda captures this position's item, so when a recycled holder is bound again its
        // click listener is replaced with one for the new item.
        viewHolder.itemView.setOnClickListener { listener?.onItemClick(item) }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTitle: TextView = itemView.findViewById(R.id.tvItemMessageTitle)
        private val tvTime: TextView = itemView.findViewById(R.id.tvItemMessageTime)
        private val tvContent: TextView = itemView.findViewById(R.id.tvItemMessageContent)
        private val unreadDot: View = itemView.findViewById(R.id.viewUnreadDot)

        fun bind(item: PersonalMessage) {
            // Only readFlag 0 counts as unread, e.g. readFlag 1 or any other value gives the plain
            // typeface and a GONE dot.
            val unread = item.readFlag == 0
            tvTitle.text = item.title ?: ""
            tvTitle.typeface = if (unread) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            tvTime.text = item.createTime ?: ""
            tvContent.text = item.content ?: ""
            unreadDot.visibility = if (unread) View.VISIBLE else View.GONE
        }
    }
}
