/*
 * Binds a nullable list of CompanyAppeal into rows and chooses the status text and colour by
 * listType. The adapter never starts activities itself. A tap builds the detail Intent with the
 * appeal parcelled in a Bundle and hands it to the listener's onStartIntent with
 * REQUEST_CODE_DETAIL, so with no listener set nothing opens.
 */
package com.solrotra.glhtcs.companyAppeal

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solrotra.commonlibrary.domain.CompanyAppeal
import com.solrotra.glhtcs.R

import app.model.ListType
import app.model.ProcessStatus
import app.model.SatisfactionLevel

/**
 * 企业诉求列表：企业、诉求标题、类型、提交时间与状态，点击进入诉求详情
 */
class AppealAdapter(var mData: MutableList<CompanyAppeal>?, var listType: ListType) :
    RecyclerView.Adapter<AppealAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(appeal: CompanyAppeal)

        /**
         * 由列表页启动详情，详情返回 RESULT_OK 时列表刷新
         */
        fun onStartIntent(intent: Intent, requestCode: Int)
    }

    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Only swaps the reference; the caller must notify the adapter afterwards.
     */
    fun setData(data: MutableList<CompanyAppeal>?) {
        mData = data
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, which also keeps the !! in onBindViewHolder from being
        // reached.
        return if (mData.isNullOrEmpty()) 0 else mData!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_company_appeal, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val appeal = mData!![position]
        holder.tvCompanyName.text = appeal.companyName ?: "-"
        holder.tvAppealTitle.text = appeal.appealTitle ?: "-"
        holder.tvAppealType.text = appeal.appealType_dictText ?: "-"
        // Falls back from createTime to startTime, then to a dash.
        holder.tvSubmitTime.text = appeal.createTime ?: appeal.startTime ?: "-"

        when (listType) {
            //初筛列表、全部诉求：诉求当前状态
            ListType.FILTER_LIST, ListType.ALL_LIST -> {
                // For these lists, both the status label and its colour follow appealStatus.
                holder.tvStatus.text = ProcessStatus.NONE.getLabelByCode(appeal.appealStatus)
                holder.tvStatus.setTextColor(Color.parseColor(getStatusColor(appeal.appealStatus)))
            }
            //已处理列表：已答复的显示评价
            ListType.PROCESSED_LIST -> {
                // Finished appeals show their evaluate label from SatisfactionLevel instead of a
                // status; the colour still follows appealStatus, so they stay green.
                if (appeal.appealStatus == ProcessStatus.FINISH_STATUS.code) {
                    holder.tvStatus.text = SatisfactionLevel.UN_EVALUATE.getLabelByCode(appeal.evaluate)
                } else {
                    holder.tvStatus.text = ProcessStatus.NONE.getLabelByCode(appeal.appealStatus)
                }
                holder.tvStatus.setTextColor(Color.parseColor(getStatusColor(appeal.appealStatus)))
            }
            //待审批、待处理、待阅：所在列表即状态
            else -> {
                // Every row in these lists gets the same label, the list's own, and the colour for
                // the NONE code.
                holder.tvStatus.text = listType.label
                holder.tvStatus.setTextColor(Color.parseColor(getStatusColor(ProcessStatus.NONE.code)))
            }
        }

        // The closure captures this appeal at bind time; onItemClick fires before the detail
        // Intent is offered.
        holder.itemView.setOnClickListener {
            listener?.onItemClick(appeal)
            val bundle = Bundle()
            bundle.putParcelable(AppealDetailActivity.getParcelableKey(), appeal)
            val intent = Intent(holder.itemView.context, AppealDetailActivity::class.java)
            intent.putExtra(AppealDetailActivity.getBundleKey(), bundle)
            listener?.onStartIntent(intent, REQUEST_CODE_DETAIL)
        }
    }

    /**
     * 已答复绿色，已驳回红色，其他橙色
     */
    private fun getStatusColor(appealStatus: Int): String {
        // The colour is parsed from the hex string on every bind.
        return when (appealStatus) {
            ProcessStatus.FINISH_STATUS.code -> "#05A93F"
            ProcessStatus.REJECT_STATUS.code -> "#D9251D"
            else -> "#F9671E"
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per holder and reused across binds.
         */
        val tvCompanyName: TextView = itemView.findViewById(R.id.tvCompanyName)
        val tvStatus: TextView = itemView.findViewById(R.id.tvStatus)
        val tvAppealTitle: TextView = itemView.findViewById(R.id.tvAppealTitle)
        val tvAppealType: TextView = itemView.findViewById(R.id.tvAppealType)
        val tvSubmitTime: TextView = itemView.findViewById(R.id.tvSubmitTime)
    }

    companion object {
        /**
         * Passed with every detail Intent as its request code.
         */
        const val REQUEST_CODE_DETAIL = 2001
    }
}
