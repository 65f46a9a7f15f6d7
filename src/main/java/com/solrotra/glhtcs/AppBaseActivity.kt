/*
 * Abstract base activity whose EventBus handler reacts to two event codes. For a leader command
 * notice it shows a command dialog, and for TO_LOGIN_PAGE it shows a token-expiry dialog. Each
 * dialog is shown on the main thread, and delivery of the event is then cancelled. Both dialogs
 * attach to whatever activity AppManageHelper reports as current, which may not be this one.
 */
package com.solrotra.glhtcs

import android.content.Intent
import android.view.Gravity
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.ui.util.toActivity
import com.solrotra.commonlibrary.base.MyBaseActivity
import com.solrotra.commonlibrary.domain.MessageEvent
import com.solrotra.commonlibrary.util.AppManageHelper
import com.solrotra.commonlibrary.util.EventCode
import com.solrotra.commonlibrary.widget.dialog.BaseFragDialog
import com.solrotra.glhtcs.login.login.LoginActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class AppBaseActivity : MyBaseActivity() {


    /**
     * POSTING mode is needed because EventBus only allows cancelEventDelivery from a POSTING
     * handler. Cancelling stops delivery to subscribers that have not yet received the event.
     */
    @Subscribe(priority = 0, threadMode = ThreadMode.POSTING)
    fun handlerEvent(msg: MessageEvent) {
        when (msg.code) {
            EventCode.LEADER_APPEAL_COMMAND_NOTICE -> {
                // The posting thread may be a background thread, so the dialog work is moved to
                // the main thread. The cancel below runs synchronously, before that work.
                Observable.just(msg).observeOn(AndroidSchedulers.mainThread()).subscribe {
                    if (null != msg.data)
                        // A non-null data value must be a String, otherwise the cast throws.
                        showAppealCommandDialog(msg.data as String)
                    else
                        showAppealCommandDialog()
                }
                // 停止事件分发
                EventBus.getDefault().cancelEventDelivery(msg)
            }
            EventCode.TO_LOGIN_PAGE -> {
                Observable.just(msg).observeOn(AndroidSchedulers.mainThread()).subscribe {
                    accountTokenExpire()
                }
                // 停止事件分发
                EventBus.getDefault().cancelEventDelivery(msg)
            }
            else -> {
            }
        }
    }


    /**
     * 显示批示弹窗
     */
    private fun showAppealCommandDialog(content: String = "") {
        //获得Builder

        val customDialog = BaseFragDialog.createBuilder()
                .setLayoutId(R.layout.dialog_appeal_commanded)
                .setGravity(Gravity.CENTER)
                .build()
        customDialog.setText(R.id.tv_appeal_command_content, content)
        customDialog.setClickListener(R.id.tv_appeal_command_btn, DismissClickListener)
        // The current activity must be a FragmentActivity, or this cast throws ClassCastException.
        customDialog.show((AppManageHelper.currentActivity() as FragmentActivity).supportFragmentManager, "appeal_command_all")
    }

    /**
     * Stateless singleton shared by every command dialog; it dismisses whichever dialog it is
     * given, which must not be null.
     */
    private object DismissClickListener : BaseFragDialog.OnDialogClickListener {
        override fun onClick(dialog: BaseFragDialog?, view: View?) {
            dialog!!.dismiss()
        }
    }


    /**
     * token过期
     */
    private fun accountTokenExpire() {
        showTokenExpireDialog()
    }

    /**
     * 显示Token过期弹窗
     */
    private fun showTokenExpireDialog() {
        //获得Builder
        val customDialog = BaseFragDialog.createBuilder()
                .setLayoutId(R.layout.dialog_token_expire)
                .setCancelable(false)
                .setGravity(Gravity.CENTER)
                .build()
        // The dialog was built non-cancelable, so this button is its only way out. It opens
        // LoginActivity from the current activity and then dismisses the dialog.
        customDialog.setClickListener(R.id.tv_dialog_token_expire_confirm, object : BaseFragDialog.OnDialogClickListener {
            override fun onClick(dialog: BaseFragDialog?, view: View?) {
                AppManageHelper.currentActivity().toActivity(LoginActivity::class.java, Intent())
                customDialog.dismiss()
            }

        })
        customDialog.show(((AppManageHelper.currentActivity() as FragmentActivity).supportFragmentManager), "token_expire")
    }


    /**
     * Wraps text in an HTML font tag, for example getColorText("5") gives <font
     * color='#F9671E'>5</font>.
     */
    private fun getColorText(str: String, color: String = "#F9671E"): String {
        return "<font color='$color'>$str</font>"
    }

}
