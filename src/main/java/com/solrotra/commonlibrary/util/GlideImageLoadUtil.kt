/*
 * Loads images into views through Glide, either from local paths or from network URLs. Network
 * URLs first pass through getLoadImageUrl, which adds the file host to relative paths. A single
 * instance is created through the private Inner object and reached via getInstance. Background
 * loads decode to a Bitmap and hand it to MySimpleTarget, which sets it as the view's background
 * instead of as an image source.
 */
package com.solrotra.commonlibrary.util

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.solrotra.commonlibrary.R

/**
 * 图片加载工具类，使用glide加载图片
 */
class GlideImageLoadUtil private constructor() {

    companion object {
        fun getInstance(): GlideImageLoadUtil {
            return Inner.glideImageLoadUtil
        }
    }

    //单例由私有的 object 持有
    private object Inner {
        /**
         * Kotlin initializes an object on first access, so the instance is built on the first
         * getInstance call.
         */
        val glideImageLoadUtil = GlideImageLoadUtil()
    }

    /**
     * 显示本地图片到ImageView上
     * *
     *
     * @param url  图片在sd卡上的路径
     * @param view 显示图片的ImageVIew
     */
    fun loadImageFromLocal(url: String?, view: ImageView, defaultImg: Int = R.mipmap.img_80x80) {
        // The path goes to Glide as is, without getLoadImageUrl, so no host is prepended.
        Glide.with(view.context)
                .load(url)
                .placeholder(defaultImg)
                .into(view)
    }

    /**
     * 显示网络图片到ImageView上
     */
    fun loadImageFromUrl(url: String?, view: ImageView, defaultImg: Int = R.mipmap.img_80x80) {
        // asBitmap decodes a static bitmap, and dontAnimate drops the transition from the
        // placeholder.
        Glide.with(view.context)
                .asBitmap()
                .load(getLoadImageUrl(url))
                .dontAnimate().placeholder(defaultImg)
                .error(R.mipmap.ico_error_jzsb)
                .into(view)
    }

    /**
     * 加载网络图片并设置为控件背景
     */
    fun loadBgImageFromUrl(url: String?, view: View, defaultImg: Int = R.mipmap.img_220x142) {
        Glide.with(view.context)
                .asBitmap()
                .load(getLoadImageUrl(url))
                .placeholder(defaultImg)
                .error(R.mipmap.ico_error_jzsb)
                .into(MySimpleTarget(view))

    }

    /**
     * 非 http 开头的相对路径补全文件服务器地址
     */
    fun getLoadImageUrl(url: String?): String? {
        // Null and empty values are returned unchanged, as are values starting with "http". Any
        // other value, such as "img/a.png", becomes BASE_FILE_HOST + "img/a.png".
        return if (null == url)
            null
        else if (StringUtil.isEmpty(url))
            url
        else if (url.startsWith("http"))
            url
        else Constants.Cont.BASE_FILE_HOST + url

    }

    inner class MySimpleTarget(private val targetView: View) : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            val drawable = BitmapDrawable(resource)
            // View.setBackground exists only from API 16 (JELLY_BEAN), so on older devices the
            // bitmap is not applied.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                targetView.setBackground(drawable)
        }

    }


}
