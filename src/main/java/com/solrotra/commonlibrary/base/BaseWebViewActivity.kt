/*
 * Hosts a web page in an X5WebView that is built in code and added as the first child of the
 * layout's content container. Setup runs from onInitView: intent extras supply the url, title and
 * flags, click listeners wire the back and close buttons, and then initWebView configures
 * settings, loads the url and installs the page and chrome clients. Those clients keep the title
 * and progress bar in step with the page, keep link and new-window navigation inside the same web
 * view, and turn JavaScript alert, confirm and prompt calls into native dialogs. The back key and
 * back button walk web history before closing, and subclasses can react to HTTP errors through
 * onReceivedHttpErrorExt.
 */
package com.solrotra.commonlibrary.base

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.os.Build
import android.os.Message
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import app.ui.util.showToast
import com.solrotra.commonlibrary.R
import com.solrotra.commonlibrary.util.LogUtils
import com.solrotra.commonlibrary.util.StringUtil
import com.solrotra.commonlibrary.widget.webview.X5WebView
import com.tencent.smtt.export.external.interfaces.JsPromptResult
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/**
 * H5界面使用
 *
 */
open class BaseWebViewActivity : MyBaseActivity() {
    private val TAG = "BaseWebViewActivity"
    /**
     * Assigned only in initWebView; goBack and onDestroy read it, so they depend on initWebView
     * having run first.
     */
    private lateinit var webView: X5WebView


    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        // Built with null attributes, so its size comes only from the MATCH_PARENT params set on
        // the next line.
        webView = X5WebView(this, null)
        LogUtils.d(TAG, "x5-init:" + webView.getX5WebViewExtension())
        webView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val rootLayout = findViewById<FrameLayout>(R.id.content_layout)
        // Index 0 puts the web view first in the container's child order, so any other children of
        // that container draw on top of it.
        rootLayout.addView(webView, 0)
        // Passing true also clears the disk cache, so resources are fetched again each time this
        // screen opens.
        webView.clearCache(true)
        val webSetting = webView.settings
        // Appends a fixed suffix to the default user agent, which the page or server can match on.
        webSetting.userAgentString = webSetting.userAgentString + " glhtcs/android"
        webSetting.javaScriptEnabled = true
        webSetting.allowFileAccess = true
        //禁止file协议页面中的JavaScript访问其他file URL
        webSetting.setAllowFileAccessFromFileURLs(false)
        //禁止file协议页面中的JavaScript访问任意来源
        webSetting.setAllowUniversalAccessFromFileURLs(false)
        // The textZoom extra picks 150 percent text scaling; without it, text stays at the normal
        // 100 percent.
        if (intent.getBooleanExtra("textZoom", false)) {
            webView.settings.textZoom = 150
        } else {
            webView.settings.textZoom = 100
        }


        val url: String? = intent.getStringExtra("url")
        // With no url, nothing is loaded and no clients are installed; readIntentData has already
        // called finish for this case.
        if (StringUtil.isEmpty(url)) {
            return
        }
        webView.loadUrl(url)
        webSetting.javaScriptEnabled = !url!!.startsWith("file://")

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                LogUtils.d(TAG, "onPageFinished-url:" + url)
                if (view != null) {
                    // Replaces the title taken from the intent extra with the loaded document's
                    // own title.
                    val titleView = findViewById<TextView>(R.id.tv_title_text)
                    titleView.text = view.title
                }
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                LogUtils.d(TAG, "onPageStarted-url:" + url)
                // Shown at each page start; onProgressChanged hides it again when progress reaches
                // 100.
                val progressBar = findViewById<ProgressBar>(R.id.webView_progress_bar)
                progressBar.visibility = View.VISIBLE
                super.onPageStarted(view, url, favicon)
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                LogUtils.d(TAG, "onReceivedHttpError-url:" + request?.url?.toString())
                LogUtils.d(TAG, "webView 加载错误  statusCode = ${errorResponse?.statusCode}")
                super.onReceivedHttpError(view, request, errorResponse)
                // Runs after the default handling and receives the same arguments, so a subclass
                // sees every HTTP error that is logged here.
                onReceivedHttpErrorExt(view,request, errorResponse)
            }

            // Both interceptors only log and defer to the default, so no response is ever
            // substituted.
            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                LogUtils.d(TAG, "shouldInterceptRequest-url:" + url)
                return super.shouldInterceptRequest(view, url)
            }

            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                LogUtils.d(TAG, "shouldInterceptRequest-LOLLIPOP-url:" + request?.url?.toString())
                return super.shouldInterceptRequest(view, request)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                LogUtils.d(TAG, "shouldOverrideUrlLoading-url:" + url)
                // Loading the url in the same view and returning true keeps link navigation inside
                // this web view instead of handing it to the system.
                view.loadUrl(url)
                return true
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(webView: WebView, newProgress: Int) {
                super.onProgressChanged(webView, newProgress)
                val progressBar = findViewById<ProgressBar>(R.id.webView_progress_bar)
                progressBar.progress = newProgress
                // Progress runs from 0 to 100; only the final value hides the bar.
                if (newProgress == 100) {
                    val progressBarProgress = findViewById<ProgressBar>(R.id.webView_progress_bar)
                    progressBarProgress.visibility = View.GONE
                }
            }

            // A throwaway X5WebView is handed back through the message's transport; its client
            // catches the first url the new window would open and loads it in the activity's own
            // web view instead, and returning true tells the engine that a window was supplied.
            override fun onCreateWindow(webView: WebView, dialog: Boolean, userGesture: Boolean, msg: Message): Boolean {
                //新窗口中的链接统一在当前页面的WebView中打开
                val newWebView = X5WebView(webView.context)
                newWebView.webViewClient = object : WebViewClient() {

                    override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                        this@BaseWebViewActivity.webView.loadUrl(url)
                        return true
                    }


                }
                (msg.obj as WebView.WebViewTransport).webView = newWebView
                msg.sendToTarget()
                return true

            }

            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                // The dialog cannot be cancelled, so the page's alert stays open until OK calls
                // confirm.
                AlertDialog.Builder(this@BaseWebViewActivity)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok) { dialog, which ->
                            dialog.dismiss()
                            result?.confirm()
                        }
                        .create()
                        .show()
                return true
            }

            override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                // One listener serves both buttons: BUTTON_POSITIVE confirms and any other button
                // cancels, which gives the page's confirm call its true or false answer.
                val listener = DialogInterface.OnClickListener { dialog, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        result?.confirm()
                    } else {
                        result?.cancel()
                    }
                }
                AlertDialog.Builder(this@BaseWebViewActivity)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create()
                        .show()
                return true
            }

            override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {
                val input = EditText(this@BaseWebViewActivity)
                // Prefills the field with the page's default value and puts the cursor after it.
                input.setText(defaultValue)
                defaultValue?.let {
                    input.setSelection(it.length)
                }
                val density = resources.displayMetrics.density
                val listener = DialogInterface.OnClickListener { _, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // The typed text becomes the prompt's return value; Cancel calls cancel
                        // instead.
                        result?.confirm(input.text.toString())
                    } else {
                        result?.cancel()
                    }
                }
                AlertDialog.Builder(this@BaseWebViewActivity)
                        .setTitle(message)
                        .setView(input)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .show()
                // Applied after show so the layout params reach the field inside the dialog.
                // Values are in dp times density; at density 3.0 the margin is 48 px, the padding
                // 45 px and the left padding 45 - 15 = 30 px.
                val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                val margin = (16 * density).toInt()
                lp.setMargins(margin, 0, margin, 0)
                lp.gravity = Gravity.CENTER_HORIZONTAL
                input.layoutParams = lp
                val padding = (15 * density).toInt()
                input.setPadding(padding - (5 * density).toInt(), padding, padding, padding)
                return true
            }
        }
    }


    /**
     * 读取Intent内容
     */
    private fun readIntentData() {
        val url: String? = intent.getStringExtra("url")
        // An empty url shows a toast and closes the screen.
        if (StringUtil.isEmpty(url)) {
            showToast("参数错误，请稍后重试")
            finish()
        }
        val titleView = findViewById<TextView>(R.id.tv_title_text)
        titleView.text = intent.getStringExtra("title")
        // The noTitle extra hides the whole title bar.
        if (intent.getBooleanExtra("noTitle", false)) {
            findViewById<View>(R.id.layoutTitleH5).visibility = View.GONE
        }
    }

    /**
     * 返回
     */
    private fun goBack() {
        // Steps back through the web view's history first and closes the activity only when there
        // is no page left to return to.
        if (webView.canGoBack()) {
            webView.goBack()//返回上一页面
        } else {
            finish()
        }
    }

    private fun bindClickListeners() {
        val btnLeft = findViewById<ImageButton>(R.id.btn_left_back)
        btnLeft.setOnClickListener { goBack() }
        // Close ends the screen at once, whatever history the web view holds.
        val textCloseView = findViewById<ImageButton>(R.id.textClose)
        textCloseView.setOnClickListener { finish() }
    }

    override fun finish() {
        super.finish()
        //关闭Activity时不使用动画
        overridePendingTransition(0, 0)
        // Called on every finish path: back button, close button, back key and a missing url.
        afterFinish()
    }

    override fun onInitView() {
        //获取Intent数据
        readIntentData()
        bindClickListeners()

        window.setFormat(PixelFormat.TRANSLUCENT)
        // Keeps the keyboard hidden on entry and resizes the window so focused page inputs stay
        // visible above it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        initWebView()

    }

    override fun onDestroy() {
        // The web view is destroyed before the base class tears down the activity.
        webView?.destroy()
        super.onDestroy()
    }

    /**
     * The back key is always consumed here and goes through goBack, just like the on-screen back
     * button.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        //点击手机的返回键
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回上一页
            goBack()
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun onStart() {
        // Runs on every start, so the bar settings are applied again whenever the activity becomes
        // visible.
        super.onStart()
        immersionBar.fitsSystemWindows(true)
                .keyboardEnable(true)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarWithKitkatEnable(false).init()

    }

    override fun setLayoutId(): Int {
        // This layout must contain every view id looked up in this class.
        return R.layout.activity_base_web_view
    }


    /**
     * HTTP错误回调，供子类重写
     * */
    open fun onReceivedHttpErrorExt(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {

    }
}
