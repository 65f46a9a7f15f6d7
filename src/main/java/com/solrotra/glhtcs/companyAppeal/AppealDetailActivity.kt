/*
 * Shows one appeal's detail through three embedded views (info, progress, evaluation) plus an
 * agree button that depends on the user's rights. The screen is entered either from the list,
 * carrying a CompanyAppeal in a Bundle, or from a push, carrying only the appeal id and a
 * notification id. initData resolves the id, draws any list copy at once, marks the notification
 * read, then loadData fetches the full record, which replaces companyAppeal and redraws everything
 * through setView. Results from the evaluate and agree screens return to onActivityResult: an
 * evaluation is patched into the cached appeal, while an agree return triggers a reload.
 */
package com.solrotra.glhtcs.companyAppeal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.solrotra.commonlibrary.domain.CompanyAppeal
import com.solrotra.commonlibrary.util.LoginUtil
import com.solrotra.commonlibrary.util.StringUtil
import com.solrotra.glhtcs.AppBaseActivity
import com.solrotra.glhtcs.R

import app.model.ProcessStatus
import app.ui.util.showToast
import app.ui.util.toActivityForResult
import network.NetworkUtil
import routing.ext.mySubscribe

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_appeal_detail.*

/**
 * 诉求详情：诉求信息、处理进度、评价，以及用户权限允许的操作（同意处理、修改评价）
 * 从列表进入时带 CompanyAppeal（Bundle），从推送进入时带诉求id（busId）与通知id（anntId）
 */
class AppealDetailActivity : AppBaseActivity() {

    // Set once in initData. loadData dereferences it with !!, relying on initData having finished
    // the activity and returned when the id was empty.
    private var appealId: String? = null
    // Null until the list Bundle or the network supplies it. While it is null, the agree click and
    // the evaluation result patch both do nothing.
    private var companyAppeal: CompanyAppeal? = null
    // Created in initView. setView and onActivityResult touch these views, so initView must run
    // before initData, which onInitView guarantees by its call order.
    private lateinit var appealInfoView: AppealInfoView
    private lateinit var appealProcessView: AppealProcessView
    private lateinit var appealEvaluateView: AppealEvaluateView

    override fun setLayoutId(): Int {
        return R.layout.activity_appeal_detail
    }

    override fun onInitView() {
        initTitle()
        initView()
        // Must come last because initData may call setView straight away with the list copy.
        initData()
    }

    private fun initTitle() {
        toolbar.title = ""
        toolbar.findViewById<TextView>(R.id.textCenterTitle).text = "诉求详情"
        toolbar.findViewById<TextView>(R.id.textRight).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imgRight).visibility = View.GONE
        toolbar.setNavigationIcon(R.mipmap.ico_freeback)
        setSupportActionBar(toolbar)
        immersionBar.titleBar(toolbar).statusBarDarkFont(true, 0.2f).init()
    }

    private fun initView() {
        appealInfoView = AppealInfoView(this)
        appealProcessView = AppealProcessView(this)
        appealEvaluateView = AppealEvaluateView(this)
        llAppealInfo.addView(appealInfoView)
        llAppealProcess.addView(appealProcessView)
        llAppealEvaluate.addView(appealEvaluateView)

        //修改评价
        appealEvaluateView.setModifyEvaluateListener(object : AppealEvaluateView.ModifyEvaluateListener {
            // Wraps the appeal the same way the list does when it opens this screen, so
            // AppealEvaluateActivity can read it with the same keys. The outcome arrives in
            // onActivityResult as REQUEST_CODE_EVALUATE.
            override fun onModifyEvaluate(appealInfo: CompanyAppeal) {
                val bundle = Bundle()
                bundle.putParcelable(getParcelableKey(), appealInfo)
                val intent = Intent()
                intent.putExtra(getBundleKey(), bundle)
                toActivityForResult(REQUEST_CODE_EVALUATE, AppealEvaluateActivity::class.java, intent)
            }
        })

        //同意处理
        tvAgree.setOnClickListener {
            // Clicks are ignored until some appeal data exists, whether from the list or from the
            // network.
            val appeal = companyAppeal ?: return@setOnClickListener
            val intent = Intent()
            // The handler screen receives the id, current process id, company name and content as
            // plain extras rather than the whole parcel.
            intent.putExtra("appeal_id", appeal.id)
            intent.putExtra("appeal_current_process_id", appeal.currentProcessId)
            intent.putExtra("company_appeal_company", appeal.companyName)
            intent.putExtra("company_appeal_content", appeal.appealContent)
            // 处理页提交后可能连同本页一起关闭回到列表，列表据此刷新
            setResult(Activity.RESULT_OK)
            toActivityForResult(REQUEST_CODE_AGREE, AppealAgreeHandlerActivity::class.java, intent)
        }
    }

    private fun initData() {
        // Only the list entry carries this Bundle; a push entry leaves companyAppeal null here.
        intent.getBundleExtra(getBundleKey())?.let {
            companyAppeal = it.getParcelable(getParcelableKey())
        }
        // The list copy's id wins; the push extra is used only when no appeal came in the Bundle.
        appealId = companyAppeal?.id ?: intent.getStringExtra(getExtraBusIdKey())
        // With no usable id there is nothing to load, so the screen shows a parameter error and
        // closes before any request is made.
        if (StringUtil.isEmpty(appealId)) {
            showToast("参数错误")
            finish()
            return
        }
        // 列表带来的诉求信息先显示，处理进度随详情加载
        companyAppeal?.let { setView(it) }

        // 从推送进入：标记该通知已读
        val anntId = intent.getStringExtra(getExtraAnntIdKey())
        if (!StringUtil.isEmpty(anntId)) {
            // Fire-and-forget: both callbacks are empty, so a failure to mark the notification
            // read is silent and the detail still loads.
            NetworkUtil.getApi().updateReadFlag(anntId!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .mySubscribe({}, {})
        }
        loadData()
    }

    private fun loadData() {
        // Both branches dismiss this dialog.
        showLoadingDialog()
        NetworkUtil.getApi().getCompanyAppeal(appealId!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .mySubscribe({
                dismissLoadingDialog()
                // The server record replaces the list copy, so later evaluation patches and agree
                // extras use the fresh data.
                companyAppeal = it.result
                setView(it.result)
            }, {
                dismissLoadingDialog()
                // On failure any list copy already drawn stays on screen.
                showToast(it.message)
            })
    }

    private fun setView(appeal: CompanyAppeal) {
        appealInfoView.setView(appeal)
        // A null process list is passed as an empty list, so the progress view always receives a
        // non-null list.
        appealProcessView.setView(appeal.processList ?: mutableListOf(), appeal.appealStatus)

        // 已答复的诉求才有评价
        llAppealEvaluate.visibility = if (appeal.appealStatus == ProcessStatus.FINISH_STATUS.code) View.VISIBLE else View.GONE
        // The evaluation view is updated even when its container is hidden, so it is already
        // current if the status later becomes finished.
        appealEvaluateView.setView(appeal)

        // 有待处理的节点且用户有“同意处理”权限时显示同意处理
        val userAppealHandlerAuth = LoginUtil.getUserAppealHandlerAuth()
        // The button is hidden when the user has no rights list, when the list lacks the "同意处理"
        // entry, or when there is no current process. For example, rights ["同意处理"] with
        // currentProcessId "p1" shows it, while the same rights with an empty currentProcessId
        // hide it.
        if (userAppealHandlerAuth.isNullOrEmpty() || !userAppealHandlerAuth.contains("同意处理") || StringUtil.isEmpty(appeal.currentProcessId)) {
            tvAgree.visibility = View.GONE
        } else {
            tvAgree.visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 修改评价成功：显示新的评价
        if (requestCode == REQUEST_CODE_EVALUATE && resultCode == Activity.RESULT_OK && data != null) {
            companyAppeal?.let {
                // If the extra is missing, the old score is kept. The content, however, is
                // overwritten with whatever getStringExtra returns, including null.
                it.evaluate = data.getIntExtra("evaluate", it.evaluate)
                it.evaluateContent = data.getStringExtra("evaluate_content")
                appealEvaluateView.setView(it)
            }
            // 返回列表时刷新列表
            setResult(Activity.RESULT_OK)
        }
        // 处理页返回：重新加载处理进度
        if (requestCode == REQUEST_CODE_AGREE) {
            // Reloads after any return from the agree screen, including a cancel, so the progress
            // and button state always reflect the server.
            loadData()
        }
    }

    companion object {
        /**
         * These two codes are what onActivityResult uses to tell the evaluate and agree screens
         * apart.
         */
        private const val REQUEST_CODE_EVALUATE = 1001
        private const val REQUEST_CODE_AGREE = 1002

        /**
         * 推送进入：诉求id
         */
        fun getExtraBusIdKey(): String = "company_appeal_bus_id"

        /**
         * 推送进入：通知id
         */
        fun getExtraAnntIdKey(): String = "company_appeal_annt_id"

        /**
         * 列表进入：装 CompanyAppeal 的 Bundle
         */
        fun getBundleKey(): String = "company_appeal_bundle"

        /**
         * Bundle 中的 CompanyAppeal
         */
        fun getParcelableKey(): String = "company_appeal"
    }
}
