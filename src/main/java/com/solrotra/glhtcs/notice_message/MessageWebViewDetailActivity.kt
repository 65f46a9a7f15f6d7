/*
 * Web-page variant of the notice detail, built on BaseWebViewActivity. After the base setup, it
 * reads type, id and readFlag from the intent. For an unread message with a non-empty id and type
 * 0, it asks the server to mark the message read and returns RESULT_OK with the id on code 200. It
 * also logs HTTP errors from the web view and, on a 401 for the base host page, tells the user to
 * log in.
 */
package com.solrotra.glhtcs.notice_message

import android.app.Activity
import android.content.Intent
import android.os.Build
import androidx.annotation.RequiresApi
import app.ui.util.showToast
import com.solrotra.commonlibrary.base.BaseWebViewActivity
import com.solrotra.commonlibrary.domain.Entity
import com.solrotra.commonlibrary.util.Constants
import com.solrotra.commonlibrary.util.LogUtils
import com.solrotra.commonlibrary.util.StringUtil
import routing.ext.mySubscribe
import network.NetworkUtil
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 通知消息WEB详情
 */
class MessageWebViewDetailActivity : BaseWebViewActivity() {


    override fun onInitView() {
        // The base class sets up its view first, before the read flag is handled.
        super.onInitView()
        //调用接口标记已读
        val type = intent.getIntExtra("type", 0)
        //消息id
        val messageId = intent.getStringExtra("id")
        // readFlag defaults to 0, so a missing extra counts as unread.
        val readFlag = intent.getIntExtra("readFlag", 0)
        if (!StringUtil.isEmpty(messageId) && readFlag == 0) {
            updateReadFlag(type, messageId!!)
        }
    }


    /***
     * 控制客户端消息读取
     */
    private fun updateReadFlag(type: Int, messageId: String) {
        // Only type 0 is marked read. For example, a message with type 1 never triggers the
        // request.
        if (type == 0) {
            val observable =
                NetworkUtil.getApi().updateReadFlag(messageId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            observable.mySubscribe(
                { resp: Entity<Any?> ->
                    LogUtils.w("personalMessage", "updateReadFlag:$resp")
                    // Only code 200 sets the result. Any other response leaves the result unset.
                    if (resp.code == 200) {
                        //标记成功了，通知上一级，消息设置已读
                        val result = Intent()
                        result.putExtra("messageId", messageId)
                        setResult(Activity.RESULT_OK, result)
                    }
                }
            ) {

            }
        }
    }



    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onReceivedHttpErrorExt(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        super.onReceivedHttpErrorExt(view, request, errorResponse)
        // statusCode is null when errorResponse is null, and then the 401 branch is skipped.
        val statusCode = errorResponse?.statusCode
        LogUtils.d("webView 加载错误  statusCode = $statusCode")

        if (statusCode == 401) {
            val url = intent.getStringExtra("url")!!
            // contentEquals compares the whole string, so the toast appears only when the url is
            // exactly BASE_HOST and not a longer path under it.
            if (url.contentEquals(Constants.BASE_HOST)) {
                showToast("此界面需要登录，请先登录")
            }
        }
    }

}
