/*
 * Base activity that lets the user pick pictures from the camera or from a multi-image gallery,
 * passes the chosen paths to a subclass, and can compress and upload them. A bottom popup, built
 * on first use by showAtLocation, offers both sources. On Android M and later each choice first
 * goes through requestPermission, and onPermissionSuccess then opens the camera or gallery. The
 * camera writes to tempFile, which survives recreation through the saved instance state, while the
 * gallery returns a path list. onActivityResult sends either list through startThread to
 * showImgInView on the main thread, and subclasses call upLoadImage to compress, upload and get
 * the resulting URLs back through getImgUrl.
 */
package com.solrotra.commonlibrary.base

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.content.FileProvider
import app.net.retrofit.ProgressListener
import app.net.retrofit.MultipartBodyFactory
import app.net.retrofit.Progress
import app.ui.util.showToast
import com.solrotra.commonlibrary.R
import com.solrotra.commonlibrary.util.Constants
import com.solrotra.commonlibrary.util.FileUtil
import com.solrotra.commonlibrary.util.JsonData
import com.solrotra.commonlibrary.util.StringUtil
import com.solrotra.commonlibrary.widget.SuperPopupWindow
import routing.ext.mySubscribe
import network.NetworkUtil
import network.subscriber.ExceptionHandle
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import me.nereo.multi_image_selector.MultiImageSelector
import top.zibin.luban.Luban

abstract class BaseSelectImgActivity : MyBaseActivity(), ProgressListener {
    /**
     * Assigned only in initPopWin, so any use before showAtLocation has run once would throw an
     * uninitialized-property error.
     */
    private lateinit var popupWindow: SuperPopupWindow
    private var layoutPop: LinearLayout? = null
    /**
     * Holds the camera's target file between launching the camera and onActivityResult, because
     * the capture result carries no path of its own.
     */
    private var tempFile: File? = null
    /**
     * Set to true when the gallery opens or the camera launches, and never reset to false in this
     * class.
     */
    var isModifyHeadImg: Boolean = false //判断当前图片是否修改
    /**
     * Passed to the gallery selector as its selection limit; subclasses may change it before
     * calling showAtLocation.
     */
    var mMaxSelectCount = 9// 相册中最大可选择的图片
    /**
     * This code and the one below are matched in onPermissionSuccess and onPermissionFail to
     * decide whether to open the gallery or the camera.
     */
    private val readStorageRequestCode = 103 // 读取权限
    private val writeStorageRequestCode = 104 // 相机权限
    private val imageDir = Environment.getExternalStorageDirectory().toString() + "/gridview/"
    private val photoFileName = "temp_photo.jpg"
    /**
     * Bundle key under which onSaveInstanceState stores tempFile's absolute path and
     * onRestoreInstanceState reads it back.
     */
    private val tempFilePath = "temp_file_path"

    @SuppressLint("InflateParams")
    private fun initPopWin() {
        popupWindow = SuperPopupWindow(this)
        val view =
            layoutInflater.inflate(R.layout.item_popupwindows, null)
        layoutPop = view
            .findViewById(R.id.ll_popup)
        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        popupWindow.contentView = view
        val parent = view.findViewById<View>(R.id.parent)
        val item_popupwindows_camera = view.findViewById<Button>(R.id.item_popupwindows_camera)
        val item_popupwindows_Photo = view.findViewById<Button>(R.id.item_popupwindows_Photo)
        val item_popupwindows_cancel = view.findViewById<Button>(R.id.item_popupwindows_cancel)
        // A tap on the area around the menu closes it the same way Cancel does.
        parent.setOnClickListener {
            popupWindow.dismiss()
            layoutPop?.clearAnimation()
        }
        item_popupwindows_camera.setOnClickListener {
            showCamera()
            popupWindow.dismiss()
            layoutPop?.clearAnimation()
        }
        item_popupwindows_Photo.setOnClickListener {
            showGallery()
            popupWindow.dismiss()
            layoutPop?.clearAnimation()
        }
        item_popupwindows_cancel.setOnClickListener {
            popupWindow.dismiss()
            layoutPop?.clearAnimation()
        }
    }

    private fun hasSdcard(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    private fun showCamera() {
        // Below M the permissions come from the install, so the camera opens at once; otherwise it
        // opens only from onPermissionSuccess.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermission(
                writeStorageRequestCode,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        } else
            openCamera()
    }

    private fun showGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermission(
                readStorageRequestCode,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        } else
            openGallery()
    }

    open fun openGallery() {
        isModifyHeadImg = true
        // An empty origin list means no image starts preselected; the picked paths return under
        // REQUEST_CODE_PHOTO_GALLERY.
        MultiImageSelector.create(this)
            .showCamera(false)
            .count(mMaxSelectCount)
            .multi()
            .origin(ArrayList<String>())
            .start(this, Constants.REQUEST_CODE_PHOTO_GALLERY)
    }

    private fun openCamera() {
        if (hasSdcard()) {
            val fileDir = File(imageDir)
            if (!fileDir.exists())
                // mkdir creates only the last directory level, so this relies on the external
                // storage root already existing.
                fileDir.mkdir()
            // The millisecond prefix gives each capture a new name, for example
            // 1700000000000_temp_photo.jpg, so earlier photos are not overwritten.
            val photoFile = File(fileDir, System.currentTimeMillis().toString() + "_" + photoFileName)
            tempFile = photoFile
            // The camera app receives a content URI from FileProvider rather than the raw file
            // path, and writes the full-size image there.
            val uri = FileProvider.getUriForFile(this, "com.solrotra.glhtcs.fileprovider", photoFile)
            val intent = Intent()
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            intent.action = MediaStore.ACTION_IMAGE_CAPTURE
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            startActivityForResult(intent, Constants.REQUEST_CODE_PHOTO_CAMERA)
            isModifyHeadImg = true
        } else {
            showToast("未找到存储卡，无法拍照！")
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constants.REQUEST_CODE_PHOTO_CAMERA) {
            // Only RESULT_CANCELED is treated as no photo. Any other code is handled as success,
            // and the file at tempFile is used without checking that the camera wrote to it.
            if (resultCode != Activity.RESULT_CANCELED) {
                if (hasSdcard()) {
                    if (tempFile != null) {
                        // tempFile is a plain file, so its path is rebuilt from a file URI and
                        // sent on as a one-item list.
                        val imgUrl = FileUtil.getRealFilePathFromUri(this, Uri.fromFile(tempFile))
                        val pathList = ArrayList<String>()
                        pathList.add(imgUrl)
                        startThread(pathList)
                    } else
                        showToast("相机异常请稍后再试！")
                } else {
                    showToast("未找到存储卡，无法存储照片！")
                }
            }
        } else if (requestCode == Constants.REQUEST_CODE_PHOTO_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The selector returns the picked absolute paths under this extra key.
                    val pathList = data.getStringArrayListExtra("select_result")
                    startThread(pathList)
                }
            }
        }
    }


    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        //取出保存的路径名称
        val imgPath = savedInstanceState.getString(tempFilePath)
        // No path is stored when no photo was started before the activity was saved, so tempFile
        // stays null.
        if (imgPath != null)
            tempFile = File(imgPath)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved before the camera may cause this activity to be destroyed, so the capture can
        // still be found after recreation.
        outState.putString(
            tempFilePath, tempFile?.absolutePath
        ) //保存路径名称
        super.onSaveInstanceState(outState)
    }

    open fun showAtLocation(v: View) {
        // The popup is built only on the first call; later calls reuse the same window and views.
        if (layoutPop == null)
            initPopWin()

        layoutPop?.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in))
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0)
    }

    override fun onPermissionSuccess(requestCode: Int) {
        super.onPermissionSuccess(requestCode)
        if (requestCode == readStorageRequestCode) {
            openGallery()
        } else if (requestCode == writeStorageRequestCode) {
            openCamera()
        }
    }

    override fun onPermissionFail(requestCode: Int) {
        super.onPermissionFail(requestCode)
        if (requestCode == readStorageRequestCode) {
            showToast("获取相册权限失败，请再设置中给予权限")
        } else if (requestCode == writeStorageRequestCode) {
            showToast("获取相机权限失败，请再设置中给予权限")
        }
    }

    abstract fun showImgInView(pathList: ArrayList<String>)

    abstract fun getImgByLuban(pathList: List<File>?)

    abstract fun getImgUrl(pathList: MutableList<String>?)

    /**
     * Compression runs on a background scheduler, and the upload result, or a failed compression,
     * is delivered on the main thread, where toasts and the callbacks run.
     */
    @SuppressLint("CheckResult")
    fun upLoadImage(pathList: ArrayList<String>) {
        Flowable.just(pathList)
            .observeOn(Schedulers.io())
            .map(object : Function<ArrayList<String>, MutableList<File>> {
                @Throws(IOException::class)
                override fun apply(urlList: ArrayList<String>): MutableList<File> {
                    return Luban
                        .with(this@BaseSelectImgActivity)
                        .load(urlList)
                        .get()
                }
            }).subscribe(object : Consumer<MutableList<File>> {
                override fun accept(fileList: MutableList<File>) {
                    // The activity itself is the progress listener for the multipart body, so
                    // progress arrives in onProgress.
                    val call = NetworkUtil.getApi().uploadFiles(
                        MultipartBodyFactory
                            .fromFiles(fileList)
                            .withFileProgress(this@BaseSelectImgActivity)
                    ).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                    call.mySubscribe({
                        s: String ->
                        Log.e("头像上传", s)
                        // Only a response whose code field equals the string 200 counts as
                        // success; any other code is reported as a failure.
                        if ("200" == JsonData.create(s).optString("code")) {
                            getImgByLuban(fileList)
                            // The count of original paths sets how many file entries
                            // setUpLoadImageUrl reads from the response.
                            setUpLoadImageUrl(s,pathList.size)
                        } else {
                            showToast("上传图片失败")
                            getImgUrl(null)
                        }
                    }, {
                        // Network and parsing errors arrive already converted to ResponseThrowable
                        // and take the same failure path as a non-200 code.
                        it: ExceptionHandle.ResponseThrowable ->
                        showToast("上传图片失败")
                        getImgUrl(null)
                    })
                }
            }, Consumer<Throwable> {
                // 压缩失败（如图片已删除或无法读取）时同上传失败处理
                runOnUiThread {
                    showToast("上传图片失败")
                    getImgUrl(null)
                }
            })
    }

    private fun setUpLoadImageUrl(jsonStr: String, size: Int) {
        // Reads files.file0.filePath, files.file1.filePath and so on from the response and keeps
        // only the non-empty URLs.
        val mImgList = ArrayList<String>()
        val items = JsonData.create(jsonStr).optJson("files")
        // The range includes size, so for size 2 the keys file0, file1 and file2 are read, and any
        // missing entry is dropped by the empty check.
        for (i in 0..size) {
            val url = items.optJson("file" + i).optString("filePath")
            if (!StringUtil.isEmpty(url))
                mImgList.add(url)
        }

        getImgUrl(mImgList)
    }

    private fun startThread(pathList: ArrayList<String>) {
        // 发射一个占位值，切换到主线程后显示图片
        Observable.create(ObservableOnSubscribe<String> { e -> e.onNext("aa") })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onNext(value: String) {
                    // The list sent to onActivityResult is the same one passed to the subclass,
                    // without a copy.
                    showImgInView(pathList)
                }

                override fun onComplete() {
                }

                // Errors are ignored, so if showImgInView is never reached, no message is shown.
                override fun onError(e: Throwable) {
                }

                override fun onSubscribe(d: Disposable) {

                }
            })
    }

    /**
     * Upload progress from the multipart body arrives here and is ignored; subclasses may override
     * it to show progress.
     */
    override fun onProgress(progress: Progress) {
    }
}
