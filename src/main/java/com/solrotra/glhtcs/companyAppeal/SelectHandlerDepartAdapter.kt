/*
 * Shows departments in a RecyclerView, one row each, with the department name, a selected state
 * and, when the department has users, a nested non-scrolling list of them built by
 * SelectDepartUserNormalAdapter. Row taps go out through the public listener field. The adapter
 * never changes a DepartUser's selected flag itself. It only shows each flag as it is on bind.
 */
package com.solrotra.glhtcs.companyAppeal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solrotra.commonlibrary.domain.DepartUser
import com.solrotra.commonlibrary.domain.User
import com.solrotra.glhtcs.R

/**
 * 选择处理部门
 */
class SelectHandlerDepartAdapter(var mData: MutableList<DepartUser>?) :
    RecyclerView.Adapter<SelectHandlerDepartAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        // A null or empty list gives zero rows, so the mData!! in onBindViewHolder is reached only
        // when data exists.
        return if (mData.isNullOrEmpty()) 0 else mData!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_select_depart_single, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The click lambda below captures this depart, so a tap reports the item bound to the row
        // at that time.
        val depart = this.mData!![position]
        // isSelected turns the model's selected flag into the row's selected-state look.
        holder.itemView.findViewById<LinearLayout>(R.id.llDepart).isSelected = depart.selected
        holder.itemView.findViewById<LinearLayout>(R.id.llDepart)
            .setOnClickListener {
                listener?.onItemClick(depart)
            }
        holder.itemView.findViewById<TextView>(R.id.tvDepart).text = depart.departName
        val userList = depart.userList
        // Rows are recycled, so the GONE branch is needed to hide a user list left visible by an
        // earlier bind.
        if (userList?.isNotEmpty() == true) {
            holder.itemView.findViewById<RecyclerView>(R.id.userRecyclerView).visibility =
                View.VISIBLE
            // A new layout manager and a new adapter are created on every bind of a row that has
            // users.
            initRecyclerView(
                holder.itemView.findViewById<RecyclerView>(R.id.userRecyclerView),
                userList
            )
        } else {
            holder.itemView.findViewById<RecyclerView>(R.id.userRecyclerView).visibility =
                View.GONE
        }
    }

    private fun initRecyclerView(userRecyclerView: RecyclerView, userList: MutableList<User>) {
        val linearLayoutManager: LinearLayoutManager =
            object : LinearLayoutManager(userRecyclerView.context) {
                // Vertical scrolling is turned off here, so touch scrolling is left to the outer
                // department list.
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        val selectDepartUserNormalAdapter = SelectDepartUserNormalAdapter(userList)
        userRecyclerView.layoutManager = linearLayoutManager
        userRecyclerView.adapter = selectDepartUserNormalAdapter
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(bean: DepartUser) {

        }
    }

    interface OnItemClickListener {
        fun onItemClick(departUser: DepartUser)
    }

    /**
     * This is null by default, and then row taps do nothing.
     */
    var listener: OnItemClickListener? = null
}
