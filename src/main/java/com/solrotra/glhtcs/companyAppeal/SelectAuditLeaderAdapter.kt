/*
 * Lists departments, each row showing the department name and, when it has users, a nested
 * non-scrolling list of those users drawn by SelectAuditLeaderUserAdapter. The click listener
 * given to this adapter is handed to every nested user adapter, so user taps in any row reach the
 * same callback. A null or empty list shows no rows.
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

class SelectAuditLeaderAdapter(
    var mData: MutableList<DepartUser>?,
    var listener: SelectAuditLeaderUserAdapter.OnItemClickListener?=null
) : RecyclerView.Adapter<SelectAuditLeaderAdapter.ViewHolder>() {
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(bean: DepartUser) {

        }
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so onBindViewHolder, which reads mData with !!, is
        // never called while mData is null.
        return if(mData == null || mData!!.size==0) 0 else mData!!.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_select_depart_normal,parent,false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val departUser = mData!![position]
        var tvDepart = holder.itemView.findViewById<TextView>(R.id.tvDepart)
        tvDepart.text = departUser.departName

        val userList = departUser.userList
        // A department with a null or empty user list hides the nested list, so the row shows only
        // the department name.
        if(userList.isNullOrEmpty()){
            holder.itemView.findViewById<RecyclerView>(R.id.userRecyclerView).visibility = View.GONE
        }else{
            holder.itemView.findViewById<RecyclerView>(R.id.userRecyclerView).visibility = View.VISIBLE
            var userRecyclerView = holder.itemView.findViewById<RecyclerView>(R.id.userRecyclerView)
            // A new layout manager and adapter are built on every bind, so a recycled row never
            // keeps the previous department's users.
            initRecyclerView(userRecyclerView, userList)
        }

    }

    private fun initRecyclerView(userRecyclerView: RecyclerView, userList: MutableList<User>) {

        // The nested user list does not scroll on its own
        var layoutManager = object : LinearLayoutManager(userRecyclerView.context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        layoutManager.orientation = LinearLayoutManager.VERTICAL

        val userAdapter =
            SelectAuditLeaderUserAdapter(userList)
        // The listener is read at bind time, so replacing it later only reaches rows bound after
        // that.
        userAdapter.listener = listener
        userRecyclerView.layoutManager = layoutManager
        userRecyclerView.adapter = userAdapter
    }


}
