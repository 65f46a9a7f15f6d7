/*
 * Display-only list of a unit's users by real name. It uses the same row layout as the selectable
 * leader adapters but attaches no click handling, so rows cannot be picked.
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
 * 单位下的人员，只显示不可点选
 */
class SelectDepartUserNormalAdapter(var mData: MutableList<User>?) :
    RecyclerView.Adapter<SelectDepartUserNormalAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        // A null or empty list yields zero rows, which keeps the !! in onBindViewHolder from ever
        // seeing null.
        return if (mData.isNullOrEmpty()) 0 else mData!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_select_depart_user, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvUserName).text = mData!![position].realname
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
