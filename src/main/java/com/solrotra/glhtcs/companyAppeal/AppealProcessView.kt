/*
 * Shows an appeal's processing steps as a vertical RecyclerView timeline inside this layout. The
 * init block inflates the layout and attaches a ProcessTimeLineAdapter with a vertical
 * LinearLayoutManager. setView later hands that adapter the step list and the appeal status, then
 * refreshes it.
 */
package com.solrotra.glhtcs.companyAppeal

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solrotra.commonlibrary.domain.AppealProcess
import com.solrotra.glhtcs.R
import kotlinx.android.synthetic.main.layout_appeal_process_view.view.*

class AppealProcessView(private val mContext: Context): LinearLayout(mContext) {
    private lateinit var mView: View
    private lateinit var mLayoutManager: LinearLayoutManager
    private lateinit var mAdapter: ProcessTimeLineAdapter

    init {
        mView = View.inflate(mContext, R.layout.layout_appeal_process_view, this)
        mLayoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        mAdapter = ProcessTimeLineAdapter()

        mView.recyclerView.apply {
            layoutManager = mLayoutManager
            adapter = mAdapter
        }
    }

    fun setView(processList: MutableList<AppealProcess>, companyAppealStatus: Int) {
        // An empty list returns early, so the rows already shown stay as they were.
        if (processList.isEmpty()) {
            return
        }
        if (!::mAdapter.isInitialized) {
            mAdapter = ProcessTimeLineAdapter()
            mAdapter.mData = processList
            mAdapter.companyAppealStatus = companyAppealStatus
            mView.recyclerView.apply {
                adapter = mAdapter
            }
        } else {
            // The list is assigned by reference, not copied. Both fields are set before
            // notifyDataSetChanged, so every rebound row reads the new list and the new status
            // together.
            mAdapter.apply {
                mData = processList
                this.companyAppealStatus = companyAppealStatus
                notifyDataSetChanged()
            }
        }
    }

}
