/*
 * Each banner page's Int is a drawable resource id, set directly on the holder's ImageView.
 */
package com.solrotra.glhtcs.guide

import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder

/**
 * 引导页轮播图适配器：每页显示一张本地图片资源
 */
class GuiderBannerImageAdapter(imageList: List<Int>) : BannerImageAdapter<Int>(imageList) {

    override fun onBindView(holder: BannerImageHolder, data: Int, position: Int, size: Int) {
        holder.imageView.setImageResource(data)
    }
}
