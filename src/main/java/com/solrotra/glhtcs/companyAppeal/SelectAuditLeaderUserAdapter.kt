/*
 * Lists a unit's users by real name for choosing an approving leader. Tapping a row hands that
 * row's User to listener, and the adapter itself keeps no selection state. The list is held in a
 * public mutable mData that callers may replace before notifying.
 */
package com.solrotra.glhtcs.companyAppeal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solrotra.commonlibrary.domain.User
import com.solrotra.glhtcs.R

/**
 * 审批领导：单位下的人员，点击选中该领导
 */
class SelectAuditLeaderUserAdapter(var mData: MutableList<User>?) :
    RecyclerView.Adapter<SelectAuditLeaderUserAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(user: User)
    }

    var listener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        // A null or empty list yields zero rows, so onBindViewHolder's !! only runs when data is
        // present.
        return if (mData.isNullOrEmpty()) 0 else mData!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_select_depart_user, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val user = mData!![position]
        holder.itemView.findViewById<TextView>(R.id.tvUserName).text = user.realname
        // listener is read at click time, so it can be set after binding. While it is null, taps
        // do nothing.
        holder.itemView.setOnClickListener {
            listener?.onItemClick(user)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
