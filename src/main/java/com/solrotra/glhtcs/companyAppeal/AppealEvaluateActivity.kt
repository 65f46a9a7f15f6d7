/*
 * Lets the user change the satisfaction rating and comment of a CompanyAppeal passed in through an
 * intent bundle, saves them to the server and hands the new values back to the caller. onInitView
 * sets up the toolbar, then initData loads the appeal and preselects its stored rating, then
 * addListener wires the three rating rows and the submit button. The evaluate field is shared by
 * the row click handlers and the submit handler, and 0 means no rating is chosen. On success the
 * activity finishes with RESULT_OK.
 */
package com.solrotra.glhtcs.companyAppeal

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.util.showToast
import com.solrotra.commonlibrary.domain.CompanyAppeal
import com.solrotra.commonlibrary.util.ToastUtil
import com.solrotra.glhtcs.AppBaseActivity
import com.solrotra.glhtcs.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_appeal_evaluate.*
import network.NetworkUtil
import routing.ext.mySubscribe

class AppealEvaluateActivity : AppBaseActivity() {

    private var companyAppeal: CompanyAppeal? = null
    /**
     * Rating code where 0 means none and 1, 2 and 3 match superSatisfyLL, satisfyLL and
     * unSatisfyLL.
     */
    private var evaluate = 0
    /**
     * Clears all three rows and then selects the one that matches the code; any other value, such
     * as 0, leaves every row unselected.
     */
    private fun selectedSatisfyByEvaluate(evaluate: Int) {
        findViewById<LinearLayout>(R.id.superSatisfyLL).isSelected = false
        findViewById<LinearLayout>(R.id.satisfyLL).isSelected = false
        findViewById<LinearLayout>(R.id.unSatisfyLL).isSelected = false

        if (evaluate == 1) {
            findViewById<LinearLayout>(R.id.superSatisfyLL).isSelected = true
            return
        }

        if (evaluate == 2) {
            findViewById<LinearLayout>(R.id.satisfyLL).isSelected = true
            return
        }

        if (evaluate == 3) {
            findViewById<LinearLayout>(R.id.unSatisfyLL).isSelected = true
            return
        }
    }

    private fun addListener() {

        findViewById<LinearLayout>(R.id.superSatisfyLL).setOnClickListener {
            // The row highlight and evaluate are set in the same click, so the highlighted row is
            // always the value that gets submitted.
            selectedSatisfyStatus(it)
            evaluate = 1
        }

        findViewById<LinearLayout>(R.id.satisfyLL).setOnClickListener {
            selectedSatisfyStatus(it)
            evaluate = 2
        }

        findViewById<LinearLayout>(R.id.unSatisfyLL).setOnClickListener {
            selectedSatisfyStatus(it)
            evaluate = 3
        }

        findViewById<FrameLayout>(R.id.handlerSubmit).setOnClickListener {
            val evaluateContent = findViewById<EditText>(R.id.etEvaluateContent).text.toString()
            // Reached when the stored rating was 0 and the user has not tapped a row.
            if (evaluate == 0) {
                ToastUtil.toastWithOutIcon(baseContext, "请选择满意度")
                return@setOnClickListener
            }

            handlerSubmit(evaluateContent, evaluate)
        }
    }

    private fun initData() {

        intent.getBundleExtra(AppealDetailActivity.getBundleKey())?.let {
            companyAppeal = it.getParcelable<Parcelable>(AppealDetailActivity.getParcelableKey()) as CompanyAppeal
        }

        // This covers both a missing bundle and a missing parcelable; the return keeps the later
        // !! dereferences from running.
        if (companyAppeal === null) {
            showToast("参数错误")
            finish()
            return
        }

        // Preloads the stored rating, so submitting without tapping a row sends the old rating
        // together with any edited text.
        evaluate = companyAppeal!!.evaluate
        selectedSatisfyByEvaluate(evaluate)

        findViewById<EditText>(R.id.etEvaluateContent).setText(companyAppeal!!.evaluateContent)
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_appeal_evaluate
    }

    override fun onInitView() {

        // ADJUST_PAN shifts the window when the keyboard opens, so the focused comment field stays
        // in view.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        initTitle()
        initData()
        addListener()


    }

    private fun initTitle() {
        toolbar.title = ""
        toolbar.findViewById<TextView>(R.id.textCenterTitle).text = "修改评价"
        toolbar.findViewById<TextView>(R.id.textRight).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imgRight).visibility = View.GONE
        toolbar.setNavigationIcon(R.mipmap.ico_freeback)
        setSupportActionBar(toolbar)

        immersionBar.titleBar(toolbar).statusBarDarkFont(true, 0.2f).init()
    }

    private fun selectedSatisfyStatus(view: View) {
        findViewById<LinearLayout>(R.id.superSatisfyLL).isSelected = false
        findViewById<LinearLayout>(R.id.satisfyLL).isSelected = false
        findViewById<LinearLayout>(R.id.unSatisfyLL).isSelected = false

        view.isSelected = true
    }

    private fun handlerSubmit(evaluateContent: String, evaluate: Int) {

        val map = mutableMapOf<String, Any>()
        // Depends on initData having set companyAppeal.
        map["id"] = companyAppeal!!.id
        map["evaluate"] = evaluate
        map["evaluateContent"] = evaluateContent

        // The request runs on the io scheduler, and both callbacks come back on the main thread so
        // they can show toasts and finish the activity.
        NetworkUtil.getApi()
                .saveEvaluate(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .mySubscribe({
                    ToastUtil.toastSuccess(baseContext, "评价成功")
                    val intent = Intent()
                    // The submitted values are returned under the keys evaluate and
                    // evaluate_content.
                    intent.putExtra("evaluate", evaluate)
                    intent.putExtra("evaluate_content", evaluateContent)
                    setResult(Activity.RESULT_OK, intent);
                    finish()
                }, {
                    // On failure the activity stays open with the input unchanged, so the user can
                    // submit again.
                    ToastUtil.toastFail(baseContext, "提交失败，请重试~")
                })
    }
}
