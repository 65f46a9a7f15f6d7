/*
 * Lists departments for multi-selection, each row showing the department name, its selected state
 * and, when it has users, a nested non-scrolling list of them drawn by
 * SelectDepartUserNormalAdapter. Tapping a row changes no data here: it reports the department and
 * the opposite of its selected flag to the listener. The owner must update the flag and refresh
 * the row before the highlight changes. A null or empty list shows no rows.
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

class SelectCopyToDepartAdapter(
    var mData: MutableList<DepartUser>?
): RecyclerView.Adapter<SelectCopyToDepartAdapter.ViewHolder>() {
    /**
     * Receives the tapped department and the selection state that the tap asks for.
     */
    interface OnItemClickListener {
        fun onItemClick(departUser: DepartUser, selected: Boolean)
    }

    var listener: OnItemClickListener?=null

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bind(bean: DepartUser) {

        }
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so the !! read in onBindViewHolder never runs on a null
        // mData.
        return if(mData == null || mData!!.size==0) 0 else mData!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_select_depart_multi,parent,false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val departUser = mData!![position]

        var llDepart = holder.itemView.findViewById<LinearLayout>(R.id.llDepart)
        // Set on every bind so a recycled row never keeps the previous department's selected
        // state.
        llDepart.isSelected = departUser.selected
        holder.itemView.findViewById<LinearLayout>(R.id.llDepart).setOnClickListener {
            // A row with selected = false sends true, and the reverse. departUser is captured per
            // bind, so the callback names the department shown when the row was bound.
            listener?.onItemClick(departUser, !departUser.selected)
        }

        var tvDepart = holder.itemView.findViewById<TextView>(R.id.tvDepart)
        tvDepart.text = departUser.departName
        val userList = departUser.userList
        if(  userList==null || userList.isEmpty()){
            holder.itemView.findViewById<RecyclerView>(R.id.userRecyclerView).visibility = View.GONE

        }else{
            holder.itemView.findViewById<RecyclerView>(R.id.userRecyclerView).visibility = View.VISIBLE
            var userRecyclerView = holder.itemView.findViewById<RecyclerView>(R.id.userRecyclerView)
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

        // Unlike the department row, the nested user adapter is given no listener here.
        val userAdapter = SelectDepartUserNormalAdapter(userList)
        userRecyclerView.layoutManager = layoutManager
        userRecyclerView.adapter = userAdapter
    }

}
