/*
 * Shows the image strings passed in the starting Intent as swipeable pages and lets the user save
 * a long-pressed page to external storage. onInitView reads the extras, then sets a PagerAdapter
 * whose instantiateItem builds one PhotoView per page. Each page is filled either by decoding an
 * inline base64 data URI or by handing the string to GlideImageLoadUtil, with the isLocal flag
 * choosing local or remote loading. A tap closes the activity. A long press opens a one-item
 * dialog that draws the page view into a bitmap and passes it to saveImageToGallery, which writes
 * a JPEG on an io thread and then registers it with MediaStore and a media-scan broadcast on the
 * main thread.
 */
package com.solrotra.commonlibrary.base

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bm.library.PhotoView
import com.solrotra.commonlibrary.R
import com.solrotra.commonlibrary.util.GlideImageLoadUtil
import com.solrotra.commonlibrary.util.LogUtils

import app.ui.util.showToast

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_viewpage_photo.*

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class ViewPagerPhotoActivity : MyBaseActivity() {

    private var mPager: ViewPager? = null
    /**
     * Image strings from the "imgList" extra; each entry is either a data URI or a path or URL,
     * and the pager's page count equals the list's size.
     */
    private var mImageList: ArrayList<String>? = null
    /**
     * Index of the page shown first, read from the "position" extra (default 0) and applied only
     * after the adapter is set.
     */
    private var mPosition: Int = 0
    /**
     * Chooses local-file or URL loading for entries that are not data URIs; base64 entries ignore
     * it.
     */
    private var isLocal = false

    /**
     * Must run before the adapter is set, because getCount reads mImageList. On a null or empty
     * list, finish() only schedules the close, so onInitView still builds a pager with zero pages.
     */
    private fun getIntentData() {
        mImageList = intent.getStringArrayListExtra("imgList")
        mPosition = intent.getIntExtra("position", 0)
        isLocal = intent.getBooleanExtra("isLocal", false)

        if (mImageList == null || mImageList!!.size == 0) {
            finish()
        }
    }
    /**
     * Clears the toolbar texts, installs the toolbar as the action bar, and has immersionBar pad
     * it below the status bar with dark status icons.
     */
    private fun onCreateImmersionBar() {
        toolbar.title = ""
        textCenterTitle.text = ""
        textRight.text = ""
        toolbar.setNavigationIcon(R.mipmap.ico_freeback)
        setSupportActionBar(toolbar)
        immersionBar
                .titleBar(toolbar)
                .keyboardEnable(true)
                .statusBarDarkFont(true, 0.2f)
                .init()
    }

    /**
     * Labels for the long-press dialog; index 0 is the save action handled in the dialog's click
     * listener.
     */
    private var items = arrayOf("保存图片")

    fun isBase64Img(imgUrl: String): Boolean {
        return if (!TextUtils.isEmpty(imgUrl) && (imgUrl.startsWith("data:image/*;base64,"))
                || imgUrl.startsWith("data:image/png;base64,")
                || imgUrl.startsWith("data:image/jpg;base64,"))
        {

            true
        } else
            imgUrl.startsWith("data:image/gif;base64,") ||
                    imgUrl.startsWith("data:image/jpeg;base64,") ||
                    imgUrl.startsWith("data:image/x-icon;base64,")
    }

    override fun onInitView() {
        onCreateImmersionBar()
        getIntentData()
        mPager = findViewById<ViewPager>(R.id.pager)
        // The gap between pages is 15dp converted to pixels, e.g. 15 * 3.0 density gives 45 px.
        mPager!!.pageMargin = (15 * resources.displayMetrics.density).toInt()
        mPager!!.adapter = object : PagerAdapter() {

            // Each page object is the PhotoView itself, so the object passed here is the view to
            // detach.
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }

            override fun getCount(): Int {
                return if (mImageList == null) 0 else mImageList!!.size
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = PhotoView(this@ViewPagerPhotoActivity)
                view.enable()
                view.setScaleType(ImageView.ScaleType.FIT_CENTER)
                if (mImageList != null || mImageList!!.size > position) {
                    val imgUrl = mImageList!![position]
                    LogUtils.d("viewPagePhotoActivity", "-----$imgUrl")
                    if (isBase64Img(imgUrl)) {
                        try {
                            // Everything after the first comma is taken as the payload; a decoding
                            // exception is only logged, which leaves the page blank.
                            val str = imgUrl.split(",")
                            val bytes = Base64.decode(str[1], Base64.DEFAULT)
                            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                            view.setImageBitmap(bitmap)
                        } catch (e: Exception) {
                            LogUtils.d("viewPagePhotoActivity", "base64解析错误-----:$e")
                        }
                    } else {
                        if (isLocal) {
                            GlideImageLoadUtil.getInstance().loadImageFromLocal(imgUrl, view)
                        } else {
                            GlideImageLoadUtil.getInstance().loadImageFromUrl(imgUrl, view)
                        }
                    }
                }
                // A single tap closes the whole viewer, not just the current page.
                view.setOnClickListener { finish() }
                view.setOnLongClickListener {
                    val builder = AlertDialog.Builder(this@ViewPagerPhotoActivity)
                    builder.setItems(items, object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface?, position: Int) {
                            when (position) {
                                0 -> {
                                    // Captures what the view currently draws, so the saved image
                                    // has the view's on-screen size and current zoom, not the
                                    // source resolution.
                                    val bitmap = getViewBitmap(view)
                                    bitmap?.let {
                                        saveImageToGallery(bitmap)
                                    }
                                }
                            }
                        }
                    })
                    builder.show()
                    // Returning true consumes the long press, so it is not also handled as a tap.
                    true
                }
                container.addView(view)
                return view
            }

            // Pairs with instantiateItem returning the view itself, so an identity check is
            // enough.
            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return view === obj
            }
        }
        // Set after the adapter so the index refers to pages that exist.
        mPager!!.currentItem = mPosition
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_viewpage_photo
    }

    private fun getViewBitmap(view: View?): Bitmap? {
        if (view == null) {
            return null
        } else {
            // ARGB_8888 uses 4 bytes per pixel, so a 1080x1920 view needs about 8.3 MB.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            view.draw(canvas)
            return bitmap
        }
    }


    /**
     * File writing runs on Schedulers.io(); observeOn moves the MediaStore insert, the scan
     * broadcast and the toasts to the main thread.
     */
    private fun saveImageToGallery(bitmap: Bitmap?) {
        Observable.create<String>(ObservableOnSubscribe<String> { subscriber ->
            if (bitmap == null) {
                subscriber.onError(NullPointerException("imageview的bitmap获取为null,请确认imageview显示图片了"))
                return@ObservableOnSubscribe
            }
            // Files go into a fixed folder under the external storage root, which is created on
            // the first save.
            val appDir = File(Environment.getExternalStorageDirectory(), "jtx")
            if (!appDir.exists()) {
                appDir.mkdir()
            }
            // The current time in milliseconds makes the name, so each save normally gets a new
            // file.
            val fileName = "jtx" + System.currentTimeMillis() + ".jpg"
            val file = File(appDir, fileName)
            try {
                val fos = FileOutputStream(file)
                // Quality 100 is the JPEG maximum; JPEG stores no alpha, so transparent areas of
                // the view lose their transparency.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                // onNext sends the absolute path to the success consumer, and onComplete then
                // triggers the Action's toast.
                subscriber.onNext(file.absolutePath)
                subscriber.onComplete()
                fos.flush()
                fos.close()
            } catch (e: IOException) {
                // Only an IOException becomes onError; it reaches the throwable consumer, which
                // logs the error and shows a toast.
                subscriber.onError(e)
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<String> { s ->
            LogUtils.d("viewPagePhotoActivity", "保存的目录为：$s")
            val destFile = File(s)
            try {
                // insertImage adds the file to the MediaStore image collection; a
                // FileNotFoundException is logged and the scan broadcast is still sent.
                MediaStore.Images.Media.insertImage(contentResolver, destFile.absolutePath, destFile.name, null)
            } catch (e: FileNotFoundException) {
                LogUtils.d("viewPagePhotoActivity", "保存的目录报错：$e")
                e.printStackTrace()
            }
            // From API 24 a FileProvider content URI is used, since file URIs in Intents are
            // rejected there; the authority string must match a provider declared in the manifest.
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            //通知图库更新
            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(this@ViewPagerPhotoActivity, "com.solrotra.glhtcs.fileprovider", destFile) else Uri.fromFile(destFile)
            intent.data = uri
            sendBroadcast(intent)
        }, Consumer<Throwable> { throwable ->
            LogUtils.d("viewPagePhotoActivity", "保存错误：" + throwable.message)
            this@ViewPagerPhotoActivity.showToast("保存失败")
        }, Action {
            this@ViewPagerPhotoActivity.showToast("保存成功")
        })
    }

}
