/*
 * Shows one notice message handed over inside an intent bundle and marks it read on the server.
 * onInitView sets up the centred toolbar first and then reads the bundle. If no message is found,
 * the screen closes. Otherwise the title and time are filled in, and the body is rendered as
 * Markdown and HTML, with images loaded through Glide. Links in the body open WebViewActivity, and
 * valid phone numbers are dialled. If the message is unread and the server returns code 200, the
 * screen returns RESULT_OK with the message id.
 */
package com.solrotra.glhtcs.notice_message

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.alex.textview.view.LinkTextView
import app.ui.util.toActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.solrotra.commonlibrary.domain.Entity
import com.solrotra.commonlibrary.domain.PersonalMessage
import com.solrotra.commonlibrary.util.CallPhoneUtil
import com.solrotra.commonlibrary.util.LogUtils
import com.solrotra.commonlibrary.util.StringUtil
import com.solrotra.glhtcs.AppBaseActivity
import com.solrotra.glhtcs.R
import com.solrotra.glhtcs.WebViewActivity
import routing.ext.mySubscribe
import network.NetworkUtil
import io.noties.markwon.Markwon
import io.noties.markwon.html.HtmlPlugin
import io.noties.markwon.image.AsyncDrawable
import io.noties.markwon.image.glide.GlideImagesPlugin
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_message_detail.*

/**
 * 通知消息详情
 */
class MessageDetailActivity : AppBaseActivity() {

    override fun setLayoutId(): Int = R.layout.activity_message_detail

    companion object {
        /**
         * The caller must put the PersonalMessage under EXTRA_MESSAGE inside a bundle stored under
         * EXTRA_BUNDLE, because a message stored directly in the intent is not read.
         */
        const val EXTRA_MESSAGE = "personal_message"
        const val EXTRA_BUNDLE = "personal_message_bundle"
    }


    override fun onInitView() {

        // The window pans instead of resizing when the soft keyboard appears.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        this.initTitle()
        this.getIntentData()
    }

    /**
     * 展现详情
     */
    private fun getIntentData() {
        // If the bundle is absent, msg ends up null and setView closes the screen.
        var bundle = intent.getBundleExtra(EXTRA_BUNDLE)
        var msg = bundle?.getParcelable<PersonalMessage>(EXTRA_MESSAGE)
        setView(msg)
    }

    /**
     * 消息页面视图绑定
     */
    private fun setView(msg: PersonalMessage?) {
        if (msg == null) {
            finish()
            return
        }
        tvMessageTitle.text = msg.title ?: ""
        tvMessageCreateTime.text = msg.createTime ?: ""

        // detail wins over content. For example, if detail is null and content is "Hi", the screen
        // shows "Hi". If both are null, the body is empty.
        val content = msg?.detail ?: msg?.content ?: ""
        setData(tvMessageDetail, content)

        //消息设置为已读
        if (msg?.readFlag == 0)
            // Only readFlag 0 triggers the request, so any other value or a null flag leaves the
            // server untouched.
            updateReadFlag(msg.id)
    }

    /***
     * 控制客户端消息读取
     */
    private fun updateReadFlag(messageId: String?) {
        if (messageId == null) {
            return
        }
        // The request runs on the IO scheduler and its result comes back on the main thread, where
        // setResult is called.
        val observable =
            NetworkUtil.getApi().updateReadFlag(messageId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        observable.mySubscribe(
            { resp: Entity<Any?> ->
                LogUtils.w("personalMessage", "updateReadFlag:$resp")
                // For any code other than 200, no result is set, so the caller gets the default
                // canceled result.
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

    /***
     * title 居中显示
     */
    private fun initTitle() {
        // The toolbar's own title is blanked so that only the centred textCenterTitle is visible.
        toolbar.title = ""
        textCenterTitle.text = "消息详情"

        textRight.visibility = View.GONE
        // The right-hand image acts as a close button that finishes the screen.
        imgRight.visibility = View.VISIBLE
        imgRight.setImageResource(R.mipmap.ico_freeclose)
        imgRight.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        toolbar.setNavigationIcon(R.mipmap.ico_freeback)
        setSupportActionBar(toolbar)

        // Applies the status-bar padding to the toolbar and asks for dark status-bar text.
        immersionBar.titleBar(toolbar).statusBarDarkFont(true, 0.2f).init()
    }

    private fun setData(view: TextView, markdown: String) {
        // A new Markwon is built on each call. The GlideStore loads each image from its
        // destination with Glide bound to this activity and clears the Glide target when a load is
        // cancelled.
        val markwon = Markwon.builder(this)
            .usePlugin(HtmlPlugin.create())
            .usePlugin(GlideImagesPlugin.create(this))
            .usePlugin(GlideImagesPlugin.create(Glide.with(this)))
            .usePlugin(GlideImagesPlugin.create(object : GlideImagesPlugin.GlideStore {
                override fun cancel(target: com.bumptech.glide.request.target.Target<*>) {
                    Glide.with(this@MessageDetailActivity).clear(target)
                }

                override fun load(drawable: AsyncDrawable): RequestBuilder<Drawable> {
                    return Glide.with(this@MessageDetailActivity).load(drawable.destination) //加载资源
                }
            }))

            .build()

        markwon.setMarkdown(view, markdown)

        // Link callbacks are attached only when the view is a LinkTextView. A plain TextView just
        // shows the rendered text.
        if (view is LinkTextView) {
            view.setOnLinkClickListener(object : LinkTextView.OnLinkClickListener {
                //扫描到的网址点击事件
                override fun onWebUrlClick(url: String?) {
                    // A null url is ignored. Otherwise the url goes to WebViewActivity as the
                    // "url" extra.
                    url?.let {
                        val intent = Intent()
                        intent.putExtra("url", url)
                        this@MessageDetailActivity.toActivity(
                            WebViewActivity::class.java,
                            intent
                        )
                    }
                }

                //扫描到的电话点击事件
                override fun onPhoneClick(phone: String?) {
                    if (phone != null) {
                        // A number that passes neither the mobile check nor the landline check is
                        // ignored, so the click does nothing.
                        if (StringUtil.isMobile(phone) || StringUtil.isPhone(phone)) {
                            CallPhoneUtil.call(this@MessageDetailActivity, phone)
                        }
                    }
                }

                // Mention clicks are ignored.
                override fun onMentionClick(name: String?) {
                }
            })
        }
    }

}
