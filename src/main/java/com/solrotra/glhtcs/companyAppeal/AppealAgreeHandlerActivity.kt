/*
 * Lets a handler enter an opinion on an agreed appeal, send it to the server and see the outcome
 * on the same screen. onInitView reads the intent extras, then wires the buttons. The submit
 * button builds an AppealProcessVO that postHandler sends as JSON. The reply shows a success or
 * failure overlay, or a notice dialog when the server returns code 1000. The overlay's bottom
 * button is driven by its own label: it either leaves the screen or hides the overlay so the user
 * can retry.
 */
package com.solrotra.glhtcs.companyAppeal

import android.annotation.SuppressLint
import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.solrotra.commonlibrary.domain.AppealProcessVO
import com.solrotra.commonlibrary.util.AppManageHelper
import com.solrotra.commonlibrary.util.LogUtils
import com.solrotra.commonlibrary.util.StringUtil
import com.solrotra.commonlibrary.util.ToastUtil
import com.solrotra.commonlibrary.widget.dialog.BaseFragDialog
import com.solrotra.glhtcs.AppBaseActivity
import com.solrotra.glhtcs.R
import com.google.gson.Gson

import app.ui.util.showToast
import network.NetworkUtil
import routing.ext.mySubscribe

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_appeal_agree_handler.*

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * 申诉已同意，处理activity
 */
class AppealAgreeHandlerActivity : AppBaseActivity() {

    /**
     * Required key of the appeal; initData ends the activity when the "appeal_id" extra is missing
     * or empty.
     */
    private var appealId: String? = null

    /**
     * Sent as currentNode; becomes an empty string when the extra is absent.
     */
    private var appealCurrentProcessId: String? = null

    /**
     * Filled from the intent in initData; no method shown here reads it.
     */
    private var companyAppealCompany: String? = ""

    private var companyAppealContent: String? = ""

    /**
     * initData runs before addListener, so appealId is set before the submit handler can read it.
     */
    override fun onInitView() {
        //软键盘弹出时平移页面内容
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        initTitle()
        initData()
        addListener()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_appeal_agree_handler
    }

    private fun initTitle() {
        toolbar.setTitle("")
        toolbar.findViewById<TextView>(R.id.textCenterTitle).text = "诉求处理"
        toolbar.findViewById<TextView>(R.id.textRight).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imgRight).visibility = View.GONE
        toolbar.setNavigationIcon(R.mipmap.ico_freeback)
        setSupportActionBar(toolbar)
        immersionBar.titleBar(toolbar).statusBarDarkFont(true, 0.2f).init()
    }

    private fun initData() {
        appealId = intent.getStringExtra("appeal_id")
        appealCurrentProcessId = intent.getStringExtra("appeal_current_process_id")
        companyAppealCompany = intent.getStringExtra("company_appeal_company")
        companyAppealContent = intent.getStringExtra("company_appeal_content")
        val id = appealId
        // Rejects both a missing extra (null) and an empty one before any request can be built.
        if (id == null || StringUtil.isEmpty(id)) {
            showToast("参数错误")
            finish()
        }
    }

    @SuppressLint("CheckResult")
    private fun addListener() {
        // 提交按钮
        handlerSubmit.setOnClickListener {
            val opinionText = etOpinion.text.toString()
            if (StringUtil.isEmpty(opinionText)) {
                ToastUtil.toastWithOutIcon(baseContext, "请输入处理意见")
                return@setOnClickListener
            }
            val vo = AppealProcessVO().apply {
                // The non-null assertion depends on initData having rejected a null appealId.
                appealId = this@AppealAgreeHandlerActivity.appealId!!
                currentNode = appealCurrentProcessId ?: ""
                opinion = opinionText
                // 1 marks the opinion as agreeing with the appeal.
                whetherAgree = 1
            }
            postHandler(vo)

        }

        // 结果页底部按钮
        tvSubmit.setOnClickListener {
            // The label doubles as state: handlerResultSuccess sets "返回列表", which leaves the
            // screen, while handlerResultFail sets another label, which only hides the overlay so
            // the form can be submitted again.
            if (tvSubmit.text.toString() == "返回列表") {
                toAppealListActivity()
            } else {
                handlerResultView.visibility = View.GONE
            }
        }

    }

    @SuppressLint("CheckResult")
    private fun postHandler(vo: AppealProcessVO) {
        // The VO is serialized with Gson and sent as a JSON body, so its field names become the
        // JSON keys.
        val bodyJson = Gson().toJson(vo)
        val requestBody =
            RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"), bodyJson
            )

        // The request runs on the io scheduler and the callbacks run on the main thread, because
        // both callbacks change views.
        NetworkUtil.getApi().postAppealProcessInfo(requestBody)
            .subscribeOn(Schedulers.io())//请求在子线程
            .observeOn(AndroidSchedulers.mainThread())
            .mySubscribe({
                LogUtils.d("appeal-process", "postHandler-success：code-${it.code};message-${it.message}")
                handlerResultSuccess()
            }, {
                LogUtils.d("appeal-process", "fail：code-${it.code};message-${it.message}")
                // Code 1000 opens a dialog instead of the failure overlay. A message containing
                // "流转" gets the first title and any other message gets the second.
                if (it.code == 1000) {
                    val title : String = if (it.message.contains("流转")) "诉求被流转" else "诉求被处理"
                    showAppealCommandDialog(title, it.message)
                } else {
                    handlerResultFail()
                }
            })
    }

    /**
     * 处理状态展示：同意申诉 提交失败
     */
    private fun handlerResultFail() {
        handlerResultView.visibility = View.VISIBLE
        ivStatus.setImageResource(R.mipmap.ic_appeal_handler_fail)
        tvStatus.text = "提交失败，请重试~"
        tvDesc.visibility = View.INVISIBLE
        tvSubmit.text = "返回处理"
    }

    /**
     * 处理状态展示：同意申诉 提交成功
     */
    private fun handlerResultSuccess() {
        handlerResultView.visibility = View.VISIBLE
        ivStatus.setImageResource(R.mipmap.ic_appeal_handler_success)
        tvStatus.text = "提交成功"
        tvDesc.visibility = View.INVISIBLE
        tvSubmit.text = "返回列表"
    }

    /**
     * Only the dialog's button is wired, and it just dismisses the dialog, so the form stays on
     * screen.
     */
    private fun showAppealCommandDialog(title:String = "诉求通知",  content:String = "") {
        val dialog = BaseFragDialog.createBuilder().setLayoutId(R.layout.dialog_appeal_commanded) //布局ID
            .setGravity(Gravity.CENTER) // 显示的位置
            .build() as BaseFragDialog

        dialog.setText(R.id.tv_appeal_command_title, title)

        dialog.setText(R.id.tv_appeal_command_content, content)

        dialog.setClickListener(R.id.tv_appeal_command_btn, object : BaseFragDialog.OnDialogClickListener{
            override fun onClick(dialog: BaseFragDialog, view: View) {
                dialog.dismiss()
            }
        })

        dialog.show(supportFragmentManager, "appeal_command")
    }

    private fun toAppealListActivity() {
        // Ends the appeal detail activity, if one is still open, before ending this one, so the
        // user goes back past it.
        val findActivity : Activity? = AppManageHelper.findActivity(AppealDetailActivity::class.java)
        if (findActivity != null) {
            AppManageHelper.finishActivity(findActivity)
        }
        finish()
    }

    /**
     * Wraps text in an HTML font tag; for example, getColorText("5") returns "<font
     * color='#F9671E'>5</font>".
     */
    private fun getColorText(str: String, color: String = "#F9671E") : String {
        return "<font color='$color'>$str</font>"
    }

}
