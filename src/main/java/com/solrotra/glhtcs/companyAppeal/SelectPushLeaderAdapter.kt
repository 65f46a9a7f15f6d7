/*
 * Shows a two-level list where each outer row is a department with its name, and its own nested
 * RecyclerView lists that department's users through SelectPushLeaderUserAdapter. The click
 * listener given to this adapter is handed to each nested adapter when a row is bound, so user
 * taps go straight to the caller. Nested lists are built anew on every bind and do not scroll by
 * themselves.
 */
package com.solrotra.glhtcs.companyAppeal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solrotra.commonlibrary.domain.DepartUser
import com.solrotra.commonlibrary.domain.User
import com.solrotra.glhtcs.R

class SelectPushLeaderAdapter(
    var mData: List<DepartUser>?,
    var listener: SelectPushLeaderUserAdapter.OnItemClickListener? = null
) : RecyclerView.Adapter<SelectPushLeaderAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        // Returns 0 for a null or empty list, so onBindViewHolder's non-null assertion on mData is
        // only reached when the list has items.
        return if (mData != null && mData!!.size != 0) mData!!.size else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_select_depart_normal,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = mData!![position]
        holder.itemView.findViewById<TextView>(R.id.tvDepart).text = bean.departName

        val list = bean.userList
        // Both branches set visibility because rows are recycled: a row last bound to a department
        // with users would otherwise keep showing its old list for an empty one.
        if (list != null && list.isNotEmpty()) {
            holder.itemView.findViewById<RecyclerView>(R.id.userRecyclerView).visibility =
                View.VISIBLE
            val userRecyclerView =
                holder.itemView.findViewById<RecyclerView>(R.id.userRecyclerView)
            // A fresh layout manager and adapter are attached on each bind, replacing whatever the
            // recycled row held.
            initRecyclerView(userRecyclerView, list)

        } else {
            holder.itemView.findViewById<RecyclerView>(R.id.userRecyclerView).visibility =
                View.GONE
        }
    }

    private fun initRecyclerView(view: RecyclerView, list: List<User>) {
        // Nested list must not scroll on its own inside the outer list
        val layoutManager = object : LinearLayoutManager(view.context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        layoutManager.orientation = LinearLayoutManager.VERTICAL

        val adapter = SelectPushLeaderUserAdapter(list)
        // The listener reference is copied now, so reassigning listener later only reaches rows
        // bound afterwards.
        adapter.listener = listener
        view.layoutManager = layoutManager
        view.adapter = adapter
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(bean: DepartUser) {

        }
    }
}
