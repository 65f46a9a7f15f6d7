/*
 * Shows the steps of an appeal process as a vertical timeline in a RecyclerView, one row per
 * AppealProcess in mData. The caller sets mData and companyAppealStatus before the list binds.
 * onBindViewHolder reads each step and its neighbours at position - 1 and position + 1 to pick the
 * marker icon and which layout to show. It then builds HTML strings with font colour tags for the
 * summary line and the reply/reject, handover, push and copy-to sections. These are turned into
 * styled text with Html.fromHtml, and any section left empty is hidden.
 */
package com.solrotra.glhtcs.companyAppeal

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.ProcessStatus
import com.solrotra.commonlibrary.domain.AppealProcess
import com.solrotra.commonlibrary.util.LogUtils
import com.solrotra.commonlibrary.util.LoginUtil
import com.solrotra.commonlibrary.util.StringUtil
import com.solrotra.glhtcs.R
import com.github.vipulasri.timelineview.TimelineView

/**
 * Stateless apart from the two public fields and the cached inflater, so changing mData or
 * companyAppealStatus takes effect only on the next bind.
 */
class ProcessTimeLineAdapter : RecyclerView.Adapter<ProcessTimeLineAdapter.ProcessTimeLineViewHolder>() {

    private lateinit var mLayoutInflater: LayoutInflater
    /**
     * Nullable and set from outside. getItemCount reports 0 for null or empty, so RecyclerView
     * never asks onBindViewHolder for a row, and binding dereferences mData with !! on that basis.
     */
    var mData: List<AppealProcess>? = null
    var companyAppealStatus = -1//这是申诉最新的状态

    override fun getItemCount(): Int {
        return if (null == mData || mData!!.isEmpty()) 0 else mData!!.size
    }

    override fun getItemViewType(position: Int): Int {
        // The view type is the row's place on the timeline (first, middle, last or only), based on
        // position and itemCount; the holder's init passes it to initLine so the connecting line
        // is drawn to fit.
        return TimelineView.getTimeLineViewType(position, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProcessTimeLineViewHolder {
        // The inflater is created once from the first parent's context and reused for every later
        // row.
        if (!this::mLayoutInflater.isInitialized) {
            mLayoutInflater = LayoutInflater.from(parent.context)
        }
        val view = mLayoutInflater.inflate(R.layout.item_process_timeline, parent, false)
        return ProcessTimeLineViewHolder(view, viewType)
    }

    override fun onBindViewHolder(holder: ProcessTimeLineViewHolder, position: Int) {
        // Used for the "has a next row" checks (position < count - 1) that guard every
        // mData!![position + 1] read below.
        val count = mData!!.size//处理步骤数量=数据数量

        val data = mData!![position]
        val handler = data.handler
        val handlerDeptName = data.deptName
        // Null when no user is logged in; it is only compared with handler.userId to decide
        // whether the handler is shown as "我".
        val currentUserId = LoginUtil.getUserInfo()?.id

        val status = data.status
        val curProcessType = data.processType
        val curNextHandler = data.nextHandler
        val curNextHandlerDeptName = data.nextDeptName
        val curIsAgreeHandle = data.whetherAgree
        val curHandleType = data.handleType
        val curOpinion = data.opinion

        // Status 2 steps show the normal layout with its detail sections; any other status shows
        // only the last-layout summary text. Both layouts get the same reference text later, so
        // the status alone picks which one is seen.
        if (status == 2) {//处理已完成节点
            if (curHandleType == 4 || curProcessType == 3) {
                //重新流转到了自己/批示处理
                holder.timeline.setMarker(holder.timeline.resources.getDrawable(R.mipmap.ic_appeal_done_comman))
            } else {
                //其他已处理完成的进度
                holder.timeline.setMarker(holder.timeline.resources.getDrawable(R.mipmap.ic_appeal_done))
            }
            holder.normalLayoutView.visibility = View.VISIBLE
            holder.lastLayoutView.visibility = View.GONE
        } else {//未完成处理的节点
            if (curProcessType == 3) {
                //批示处理
                holder.timeline.setMarker(holder.timeline.resources.getDrawable(R.mipmap.ic_appeal_done_comman))
            } else {
                //未处理的其他进度
                holder.timeline.setMarker(holder.timeline.resources.getDrawable(R.mipmap.ic_appeal_undo))
            }
            holder.normalLayoutView.visibility = View.GONE
            holder.lastLayoutView.visibility = View.VISIBLE
        }

        var content = ""//当前填充的中间内容
        var nextContent = ""

        // Process type 4 only builds the "handler/重新流转至/department/处理" line and skips the
        // status-based wording below. For example, if the current user is the handler and
        // nextDeptName is "X", content becomes orange "我" + "/重新流转至/" + orange "X" + "/处理".
        if (curProcessType == 4) {
            /**
             *  节点显示类型：重新流转
             */
            if (handler != null || handlerDeptName != null) {
                // A non-null handler takes precedence over deptName. A handler that is not the
                // current user and has an empty realName adds nothing, yet the fixed parts are
                // still appended.
                content += when {
                    handler != null -> {
                        //自己
                        if (handler.userId == currentUserId) {
                            wrapWithOrangeFont("我")
                        } else if (!StringUtil.isEmpty(handler.realName)) {//其他
                            "${handler.dept}/${wrapWithOrangeFont(handler.realName!!)}"
                        } else ""
                    }
                    handlerDeptName != null -> {//未流转和主动处理的单位信息
                        "${wrapWithOrangeFont(handlerDeptName)}"
                    }
                    else -> ""
                }

                // The fixed separators are added even when the next department name is empty,
                // giving "…/重新流转至//处理".
                content += "/重新流转至/"
                if (!StringUtil.isEmpty(curNextHandlerDeptName)) {
                    content += wrapWithOrangeFont(curNextHandlerDeptName!!)
                }
                content += "/处理"

                nextContent = content
            } else {
                nextContent = ""
            }
        } else {
            /**
             *  节点显示类型：处理
             */
            if (handler != null || handlerDeptName != null) {
                // Same handler wording as the re-route branch: "我" for the current user, otherwise
                // "dept/name", otherwise the bare department name.
                content += when {
                    handler != null -> {
                        //自己
                        if (handler.userId == currentUserId) {
                            wrapWithOrangeFont("我")
                        } else if (!StringUtil.isEmpty(handler.realName)) {//其他
                            "${handler.dept}/${wrapWithOrangeFont(handler.realName!!)}"
                        } else ""
                    }
                    //未流转和主动处理的单位信息
                    handlerDeptName != null -> {
                        "${wrapWithOrangeFont(handlerDeptName)}"
                    }
                    else -> ""
                }

                //处理节点
                when (status) {
                    //待处理
                    0, 3 -> {
                        // Statuses 0 and 3 share the waiting wording; process types other than 0,
                        // 1 and 2 add no status text here.
                        if (curProcessType == 0) {//“待处理”
                            content += "/待处理"
                        } else if (curProcessType == 1 || curProcessType == 2) {//“待审批”
                            content += "/待审批"
                        }
                    }
                    //处理中
                    1 -> {
                        if (curProcessType == 0) {//“待处理之正在处理”
                            content += "/正在处理"
                        } else if (curProcessType == 1 || curProcessType == 2) {//“待审批之正在审批”
                            content += "/正在审批"
                        }
                    }
                    //已处理
                    2 -> {
                        // "/已处理" is shown only when this is not the last row, this step is not a
                        // re-route (handleType 4), and the next step is not an approval step
                        // (process type 1 or 2).
                        if (curProcessType == 0 && curHandleType != 4 && position < count - 1
                                // 1 和 2 都表示是审批类型的
                                && mData!![position + 1].processType != 1 && mData!![position + 1].processType != 2) {//“待处理之已处理”
                            content += "/已处理"
                        }
                        // The "呈 - dept/name/示" hand-up text needs a following row whose process
                        // type is not 0 and a nextHandler; with an empty realName only the
                        // department is shown.
                        if (position < count - 1 && curProcessType != 1 && curProcessType != 2) {
                            if (mData!![position + 1].processType != 0 && curNextHandler != null) {//“呈-下处理单位/示”
                                val nextDept = curNextHandler.dept
                                val nextRealName = curNextHandler.realName
                                if (StringUtil.isEmpty(nextRealName)) {
                                    content += "/呈 - ${nextDept}/示"
                                } else {
                                    content += "/呈 - ${nextDept}/${wrapWithOrangeFont(nextRealName!!)}/示"
                                }
                            }
                        }

                        // These two checks are exclusive on whetherAgree, so each finished
                        // approval-type step gets exactly one of "/同意处理意见" or "/修改处理方式".
                        if (curProcessType != 0 && curProcessType != 3 && curIsAgreeHandle == 1) {//同意
                            content += "/同意处理意见"
                        }
                        if (curProcessType != 0 && curProcessType != 3 && curIsAgreeHandle != 1) {//不同意
                            content += "/修改处理方式"
                        }

                        //批示处理
                        if (position > 0) {
                            if (curProcessType == 3) {
                                content += "/批示"
                                // The later setMarker replaces the one chosen at the top of
                                // onBindViewHolder for this row.
                                holder.timeline.setMarker(holder.timeline.resources.getDrawable(R.mipmap.ic_appeal_done_comman))
                            }
                        }

                        //最后一项，或下一项处理方式为 4 时，显示最终答复状态
                        if (position == count - 1 || mData!![position + 1].handleType == 4) {
                            if (companyAppealStatus == ProcessStatus.FINISH_STATUS.code) {//已答复
                                content += wrapWithColor("/已答复", "#05A93F")
                            }
                            if (companyAppealStatus == ProcessStatus.REJECT_STATUS.code) {//已驳回
                                content += wrapWithColor("/已驳回", "#D9251D")
                            }
                        }
                    }
                }

                //追加批示类型
                if (companyAppealStatus == ProcessStatus.APPEND_COMMAND_STATUS.code && curHandleType == 4) {
                    content += "/追加批示"
                }

                nextContent = content
            } else {
                nextContent = ""
            }
        }

        // Feeds the reply/reject text below; a step that agrees with the previous one reuses that
        // step's feedback instead.
        val feedback = data.feedback
        /**
         *  处理类型：拟答复
         */
        var overTag = ""
        var overContent = ""
        // Handle types 2 and 3 exclude each other, so at most one of these blocks sets overTag.
        // The "拟" draft tag needs a following row whose process type is not 0.
        if (curHandleType == 2) {
            if (position < count - 1) {
                if (mData!![position + 1].processType != 0) {// 拟答复
                    overTag = "拟 答复"
                }
            }
            // A type 0 step that also has whetherAgree == 1 passes both this check and the one
            // below, so its own feedback and the previous row's feedback are appended one after
            // the other.
            if (curProcessType == 0 || ((curProcessType == 1 || curProcessType == 2) && curIsAgreeHandle != 1)) {
                if (!StringUtil.isEmpty(feedback)) {
                    overContent += "回复用户：$feedback"
                }
            }
            //同意审批时直接显示前一个环节写的反馈内容
            if (curIsAgreeHandle == 1 && position > 0 && !StringUtil.isEmpty(mData!![position - 1].feedback)) {
                overContent += "回复用户：${mData!![position - 1].feedback}"
            }
        }

        /**
         *  处理类型：拟驳回
         */
        if (curHandleType == 3) {
            if (position < count - 1) {
                if (mData!![position + 1].processType != 0) {// 拟驳回
                    overTag = "拟 驳回"
                }
            }
            if (curProcessType == 0 || ((curProcessType == 1 || curProcessType == 2) && curIsAgreeHandle != 1)) {
                if (!StringUtil.isEmpty(feedback)) {
                    overContent += "驳回内容：$feedback"
                }
            }
            //同意审批时直接显示前一个环节写的反馈内容
            if (curIsAgreeHandle == 1 && position > 0 && !StringUtil.isEmpty(mData!![position - 1].feedback)) {
                overContent += "驳回内容：${mData!![position - 1].feedback}"
            }
        }

        /**
         *  处理类型：流转
         */
        val nextDeptName = data.prevDeptName
        var handlerContent = ""
        // Later assignments overwrite earlier ones, so the last matching rule sets handlerContent.
        // The last row gets no handover text at all, because both blocks need a following row.
        if (curHandleType == 1) {
            //前一个环节的内容
            if (position < count - 1) {
                if (mData!![position + 1].processType != 0) {
                    if (!StringUtil.isEmpty(nextDeptName)) {
                        handlerContent = "拟 流转 ${nextDeptName}处理"
                    }
                }
            }

            //当前环节的内容
            if (position < count - 1) {
                // Steps that are not of process type 0 describe their own handover. If they did
                // not agree, the handover is to nextHandler or nextDeptName; if they agreed, it is
                // to the previous row's prevDeptName.
                if (curProcessType != 0) {
                    if (curIsAgreeHandle != 1) {
                        if (curNextHandler != null) {
                            val nextHandlerDept = curNextHandler.dept
                            val nextHandlerName = curNextHandler.realName
                            if (!StringUtil.isEmpty(nextHandlerDept) && !StringUtil.isEmpty(nextHandlerName)) {
                                // The department and the orange name are used only when both are
                                // present; otherwise whichever one is non-empty is shown alone.
                                handlerContent = "流转 ${nextHandlerDept}：${wrapWithOrangeFont(nextHandlerName!!)}处理"
                            } else {
                                if (!StringUtil.isEmpty(nextHandlerDept)) {
                                    handlerContent = "流转 ${nextHandlerDept}处理"
                                }
                                if (!StringUtil.isEmpty(nextHandlerName)) {
                                    handlerContent = "流转 ${wrapWithOrangeFont(nextHandlerName!!)}处理"
                                }
                            }
                        }

                        //重新流转顶级父类里面的nextDeptName
                        if (null != curNextHandlerDeptName) {
                            // When nextDeptName is set, it replaces any text built from
                            // nextHandler just above.
                            handlerContent = "流转 ${curNextHandlerDeptName}处理"
                        }
                    } else {//同意审批显示前一个环节的下一处理单位
                        if (position > 0) {
                            val preNextDeptName = mData!![position - 1].prevDeptName
                            if (preNextDeptName != null)
                                handlerContent = "流转 ${preNextDeptName}处理"
                        }
                    }
                } else {
                    // Type 0 steps show their handover only when the next step is neither a
                    // re-route nor an approval step.
                    val curHandleTypeNext = mData!![position + 1].handleType//是否为重新流转
                    val curProcessTypeNext = mData!![position + 1].processType//下一个处理节点是批示
                    if (curHandleTypeNext != 4 && curProcessTypeNext != 1 && curProcessTypeNext != 2) {//不是重新流转也不是批示节点
                        if (null != curNextHandlerDeptName) {
                            handlerContent = "流转 ${curNextHandlerDeptName}处理"
                        }
                    }
                }
            }
        }

        /**
         *  推送单位类型
         */
        var pushContent = ""
        // Steps that did not agree list their own recipients, with "拟 " added when a following
        // row's process type is not 0. Agreeing steps show the previous row's recipients without
        // that prefix. For example, recipients A and B give "推送 " + orange "A、B" + "阅".
        if (curIsAgreeHandle != 1) {
            val pushRecipients = data.pushRecipients
            if (pushRecipients != null && !pushRecipients.isEmpty()) {
                if (position < count - 1) {
                    if (mData!![position + 1].processType != 0) {
                        pushContent += "拟 "
                    }
                }
                pushContent += "推送 ${wrapWithOrangeFont(pushRecipients.map { it.realName }.joinToString("、"))}阅"
            }
        } else {
            if (position > 0) {
                if (mData!![position - 1].pushRecipients != null && !mData!![position - 1].pushRecipients?.isEmpty()!!) {
                    pushContent += "推送 ${wrapWithOrangeFont(mData!![position - 1].pushRecipients!!.map { it.realName }.joinToString("、"))}阅"
                }
            }
        }

        /**
         *  抄送部门类型
         */
        var copyToContent = ""
        // Same structure as the push section, using the pushDeptNames string instead of the
        // recipient list.
        if (curIsAgreeHandle != 1) {
            // Like the agreed branch below, an empty pushDeptNames shows no copy-to line.
            if (!StringUtil.isEmpty(data.pushDeptNames)) {
                if (position < count - 1) {
                    if (mData!![position + 1].processType != 0) {
                        copyToContent += "拟 "
                    }
                }
                copyToContent += "抄送 ${wrapWithOrangeFont(data.pushDeptNames!!)}阅"
            }
        } else {
            if (position > 0) {
                if (!StringUtil.isEmpty(mData!![position - 1].pushDeptNames)) {
                    copyToContent += "抄送 ${wrapWithOrangeFont(mData!![position - 1].pushDeptNames!!)}阅"
                }
            }
        }

        // Debug output of every composed section for this row; the last line separates one row's
        // log from the next.
        LogUtils.d("process-detail", "referenceContent：${content}")
        LogUtils.d("process-detail", "opinion：${curOpinion}")
        LogUtils.d("process-detail", "overContent：${overContent}")
        LogUtils.d("process-detail", "handlerContent：${handlerContent}")
        LogUtils.d("process-detail", "pushContent：${pushContent}")
        LogUtils.d("process-detail", "copyToContent：${copyToContent}")
        LogUtils.d("process-detail", "-----------------")

        // Both reference views get the same text; the status check above decides which of their
        // layouts is visible.
        holder.tvNormalReference.text = Html.fromHtml(nextContent)
        holder.tvLastReference.text = Html.fromHtml(nextContent)
        // The start time is shown as given, and "-" is shown when it is null.
        holder.tvHandlerTime.text = data.startTime ?: "-"
        // Every section sets its visibility both ways because holders are reused, so a row never
        // keeps a section shown for an earlier item.
        if (StringUtil.isEmpty(curOpinion)) {
            holder.opinionView.visibility = View.GONE
        } else {
            holder.tvOpinion.text = curOpinion
            holder.opinionView.visibility = View.VISIBLE
        }

        // The group is hidden only when both its tag and its content are empty; otherwise each
        // child is shown or hidden on its own.
        if (StringUtil.isEmpty(overTag) && StringUtil.isEmpty(overContent)) {
            holder.nextOverView.visibility = View.GONE
        } else {
            holder.nextOverView.visibility = View.VISIBLE

            if (StringUtil.isEmpty(overTag)) {
                holder.tvNextOverTag.visibility = View.GONE
            } else {
                holder.tvNextOverTag.visibility = View.VISIBLE
                holder.tvNextOverTag.text = Html.fromHtml(overTag)
            }
            if (StringUtil.isEmpty(overContent)) {
                holder.tvNextOver.visibility = View.GONE
            } else {
                holder.tvNextOver.visibility = View.VISIBLE
                holder.tvNextOver.text = Html.fromHtml(overContent)
            }
        }


        // An empty handover text hides its whole row.
        if (StringUtil.isEmpty(handlerContent)) {
            holder.nextHandlerView.visibility = View.GONE
        } else {
            holder.nextHandlerView.visibility = View.VISIBLE
            holder.tvNextHandler.text = Html.fromHtml(handlerContent)
        }

        // Push and copy-to lines follow the same rule: an empty string hides the row.
        if (StringUtil.isEmpty(pushContent)) {
            holder.nextPushView.visibility = View.GONE
        } else {
            holder.nextPushView.visibility = View.VISIBLE
            holder.tvNextPush.text = Html.fromHtml(pushContent)
        }

        if (StringUtil.isEmpty(copyToContent)) {
            holder.nextCopyToView.visibility = View.GONE
        } else {
            holder.nextCopyToView.visibility = View.VISIBLE
            holder.tvNextCopyTo.text = Html.fromHtml(copyToContent)
        }
    }

    /**
     * 橙色字体显示
     */
    private fun wrapWithOrangeFont(text: String) = "<font color='#F9671E'>${text}</font>"

    /**
     * 指定字体颜色显示
     */
    private fun wrapWithColor(text: String, color: String = "#F9671E") = "<font color='${color}'>${text}</font>"

    /**
     * Looks up every child view once per holder so that binding only sets text and visibility. The
     * normal and last layouts live in the same inflated item.
     */
    inner class ProcessTimeLineViewHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {

        //前几项的布局
        val normalLayoutView = itemView.findViewById<LinearLayout>(R.id.normalLayoutView)
        val tvNormalReference = itemView.findViewById<TextView>(R.id.tvNormalReference)
        val tvHandlerTime = itemView.findViewById<TextView>(R.id.tvHandlerTime)
        val opinionView = itemView.findViewById<FrameLayout>(R.id.opinionView)
        val tvOpinion = itemView.findViewById<TextView>(R.id.tvOpinion)
        val nextOverView = itemView.findViewById<LinearLayout>(R.id.nextOverView)
        val tvNextOverTag = itemView.findViewById<TextView>(R.id.tvNextOverTag)
        val ivNextOver = itemView.findViewById<ImageView>(R.id.ivNextOver)
        val tvNextOver = itemView.findViewById<TextView>(R.id.tvNextOver)
        val nextHandlerView = itemView.findViewById<LinearLayout>(R.id.nextHandlerView)
        val tvNextHandler = itemView.findViewById<TextView>(R.id.tvNextHandler)
        val nextPushView = itemView.findViewById<LinearLayout>(R.id.nextPushView)
        val tvNextPush = itemView.findViewById<TextView>(R.id.tvNextPush)
        val nextCopyToView = itemView.findViewById<LinearLayout>(R.id.nextCopyToView)
        val tvNextCopyTo = itemView.findViewById<TextView>(R.id.tvNextCopyTo)

        //最后一项的布局
        val lastLayoutView = itemView.findViewById<LinearLayout>(R.id.lastLayoutView)
        val tvLastReference = itemView.findViewById<TextView>(R.id.tvLastReference)

        //共同布局
        val timeline = itemView.findViewById<TimelineView>(R.id.timeline)

        init {
            // Uses the view type from getItemViewType, which matches this holder's timeline
            // position when it was created.
            timeline.initLine(viewType)
        }
    }
}
