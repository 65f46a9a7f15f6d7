/*
 * Shows the details of one voter message. It first fills the views from a VoterMessage passed in
 * the intent bundle, then fetches the same message by id over the network and fills them again
 * with the result. Each attachment becomes a clickable row: image types open a photo pager over
 * all image attachments, and other files are downloaded through the system DownloadManager, after
 * a storage permission request if needed. The url and name of a pending download are kept in
 * fields, so the permission callback can start it once access is granted.
 */
package com.solrotra.glhtcs.liuyan

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.solrotra.commonlibrary.base.ViewPagerPhotoActivity
import com.solrotra.commonlibrary.domain.SubFile
import com.solrotra.commonlibrary.domain.VoterMessage
import com.solrotra.commonlibrary.util.CallPhoneUtil
import com.solrotra.commonlibrary.util.DensityScreenUtils
import com.solrotra.commonlibrary.util.LogUtils
import com.solrotra.commonlibrary.util.StringUtil
import com.solrotra.glhtcs.AppBaseActivity
import com.solrotra.glhtcs.R

import network.NetworkUtil
import routing.ext.mySubscribe
import app.ui.util.toActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LiuyanDetailActivity : AppBaseActivity() {
    /**
     * Starts at 0 but becomes null when the intent has no bundle. Only the value 2 shows the
     * representative row.
     */
    var liuyanStatus: Int? = 0
    /**
     * File types are matched exactly and case-sensitively with indexOf, so "jpg" counts as an
     * image but "JPG" does not, and "WMF" matches only in uppercase.
     */
    val imgArr = arrayListOf(
        "bmp", "jpg", "png", "tif", "gif",
        "pcx", "tga", "exif", "fpx", "svg",
        "psd", "cdr", "pcd", "dxf", "ufo",
        "eps", "ai", "raw", "WMF", "webp")
    /**
     * Written on each non-image attachment click and read by onPermissionSuccess, so the last
     * clicked file is the one downloaded after a grant.
     */
    var downloadUrl: String = ""
    var downloadFilename: String = ""

    /**
     * Missing or blank values are shown as an em dash, so every row displays something.
     */
    private fun replaceValue(s: String?): String =
        if (StringUtil.isEmpty(s)) "\u2014" else s!!

    private fun addListener() {
        findViewById<TextView>(R.id.tvPhone).setOnClickListener {
            // The number is read back from the view, so it is whatever setView last wrote there,
            // including the dash placeholder.
            val phone = findViewById<TextView>(R.id.tvPhone).text.toString()
            if (StringUtil.isMobile(phone) || StringUtil.isPhone(phone)) {
                CallPhoneUtil.call(this, phone)
            }
        }
    }

    private fun initData() {
        val voterMessage = intent.getBundleExtra("voterMessageBundle")?.getParcelable<VoterMessage>("voterMessage")
        liuyanStatus = intent.getBundleExtra("voterMessageBundle")?.getInt("liuyanStatus")
        // Called before the null check so the screen is filled from the intent copy while the
        // request runs. A null message leaves the views untouched because setView uses ?.run.
        setView(voterMessage)
        if (voterMessage == null) return
        NetworkUtil.getApi().getVoterMessage(voterMessage.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .mySubscribe({
                setView(it.result)
            }, { })
    }

    private fun initTitle() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = ""
        toolbar.findViewById<TextView>(R.id.textCenterTitle).text = "留言详情"
        toolbar.findViewById<TextView>(R.id.textRight).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imgRight).visibility = View.GONE
        toolbar.setNavigationIcon(R.mipmap.ico_freeback)
        setSupportActionBar(toolbar)

        immersionBar.titleBar(toolbar).statusBarDarkFont(true, 0.2f).init()
    }

    /**
     * Runs after the requested permissions are granted and uses the url and file name stored by
     * the last click.
     */
    override fun onPermissionSuccess(requestCode: Int) {
        super.onPermissionSuccess(requestCode)
        downloadBySystem(downloadUrl, downloadFilename)
    }

    /**
     * The title and data are set up before the phone listener; the listener reads the tvPhone text
     * when it is clicked.
     */
    override fun onInitView() {
        initTitle()
        initData()
        addListener()
    }


    override fun setLayoutId(): Int {
        return R.layout.activity_liuyan_detail
    }


    private fun setView(voterMessage: VoterMessage?) {
        voterMessage?.run {
            findViewById<TextView>(R.id.tvName).text = replaceValue(userName)
            findViewById<TextView>(R.id.tvPhone).text = replaceValue(phone)
            findViewById<TextView>(R.id.tvDdAccount).text = replaceValue(dingtalkNum)
            findViewById<TextView>(R.id.tvEmail).text = replaceValue(mail)
            findViewById<TextView>(R.id.tvCompanyName).text = replaceValue(deptName)
            findViewById<TextView>(R.id.tvTitle).text = replaceValue(title)
            findViewById<TextView>(R.id.tvContent).text = replaceValue(content)
            findViewById<TextView>(R.id.tvRepresentative).text = replaceValue(toUserName)
            findViewById<TextView>(R.id.tvSubmitTime).text = replaceValue(createTime)
            // The representative row is hidden for every status except 2, including a null status.
            if (liuyanStatus != 2) {
                findViewById<LinearLayout>(R.id.llRepresentative).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.llRepresentative).visibility = View.VISIBLE
            }

            // setView runs twice, once with the intent copy and once with the network result.
            // Clearing the list first keeps attachment rows from appearing twice.
            findViewById<LinearLayout>(R.id.llSubFiles).removeAllViews()
            // This is true only for a non-null empty list. A null list falls into the else branch,
            // where forEach is skipped and no rows are added.
            if (subFiles?.size == 0) {
                findViewById<LinearLayout>(R.id.llSubFiles).addView(
                    TextView(this@LiuyanDetailActivity).apply {
                        text = "\u2014"
                        setTextColor(this@LiuyanDetailActivity.resources.getColor(R.color.color_333333))
                        textSize = 15f
                        height = DensityScreenUtils.dip2px(this@LiuyanDetailActivity, 28f)
                    }
                )
            } else {
                // Image attachments are kept in their original order, so a click maps to a pager
                // position. For example, with [a.pdf, b.jpg, c.png], clicking c.png opens position
                // 1 of [b.jpg, c.png].
                val imgUrls: List<SubFile>? = subFiles?.filter { imgArr.indexOf(it.fileType) > -1 }
                subFiles?.forEach { file ->
                    findViewById<LinearLayout>(R.id.llSubFiles).addView(
                        TextView(this@LiuyanDetailActivity).apply {
                            text = file.fileName
                            setTextColor(this@LiuyanDetailActivity.resources.getColor(R.color.color_2A8EFF))
                            textSize = 15f
                            // 图片附件在图片浏览页打开，其他附件下载
                            setOnClickListener {
                                if (StringUtil.isEmpty(file.url)) {
                                    return@setOnClickListener
                                }

                                if (imgArr.indexOf(file.fileType) > -1) {
                                    // The lookup uses SubFile equality, so it finds the first
                                    // element equal to the clicked file.
                                    val index: Int? = imgUrls?.indexOf(file)
                                    val urls = imgUrls?.map { it.url }
                                    val intent = Intent()
                                    intent.putStringArrayListExtra("imgList", urls as ArrayList<String>)
                                    intent.putExtra("position", index)
                                    this@LiuyanDetailActivity.toActivity(ViewPagerPhotoActivity::class.java, intent)
                                } else {
                                    // Stored before the permission check so that
                                    // onPermissionSuccess can repeat the download.
                                    downloadUrl = file.url!!
                                    downloadFilename = file.fileName!!
                                    if (hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                        downloadBySystem(file.url!!, file.fileName!!)
                                    } else {
                                        // Request code 1. The result arrives in
                                        // onPermissionSuccess, which does not check the code.
                                        requestPermission(1, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                    }
                                }
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * Queues the file with the system DownloadManager and returns at once. Progress and completion
     * appear only in the system notification and the Downloads UI.
     */
    private fun downloadBySystem(url: String, fileName: String) {
        LogUtils.d("WEBVIEW_DOWNLOAD_FILE", "url:{}--" + url)
        // 指定下载地址
        val request = DownloadManager.Request(Uri.parse(url))
        // 允许媒介扫描，根据下载的文件类型被加入相册、音乐等媒体库
        request.allowScanningByMediaScanner()
        // 设置通知的显示类型，下载进行时和完成后显示通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // 允许计费流量的形式下载
        request.setAllowedOverMetered(true)
        // 允许该记录在下载管理界面可见
        request.setVisibleInDownloadsUi(true)
        // 允许漫游时下载
        request.setAllowedOverRoaming(true)
        // 设置下载文件保存的路径和文件名
        // The saved file takes the attachment's own name in the public Downloads folder; a second
        // file with the same name is left to DownloadManager to resolve.
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            fileName
        )
        val systemService = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        //加入下载队列
        val downloadId = systemService.enqueue(request)
        LogUtils.d("WEBVIEW_DOWNLOAD_FILE", "downloadId:{}--" + downloadId)
    }
}
