/*
 * Runs a three-page image guide, after first closing WelcomeActivity if it is still open. The
 * banner is fed from the resource ids in bannerImages, and the page listener shows enterLL only on
 * the last page. Both enterLL and btnBreak open MainActivity. The banner is destroyed in
 * onDestroy.
 */
package com.solrotra.glhtcs.guide

import android.view.View
import app.ui.util.toActivity
import com.solrotra.commonlibrary.util.AppManageHelper
import com.solrotra.glhtcs.AppBaseActivity
import com.solrotra.glhtcs.MainActivity
import com.solrotra.glhtcs.R
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnPageChangeListener
import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity : AppBaseActivity() {

    // Copies the three resource ids into bannerImageList and gives that list to the adapter.
    // Calling this again would append the same three ids once more.
    private fun initBannerImages() {
        bannerImages.forEach {
            bannerImageList.add(it)
        }
        (banner as Banner<Int, GuiderBannerImageAdapter>).setAdapter(GuiderBannerImageAdapter(bannerImageList))
        banner.setIndicator(CircleIndicator(this), false)
        banner.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Index 2 is the third and last image, so enterLL is shown there and hidden on pages 0
            // and 1, including when the user swipes back.
            override fun onPageSelected(position: Int) {
                if (position == 2) {
                    enterLL.visibility = View.VISIBLE
                } else {
                    enterLL.visibility = View.GONE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
    }

    override fun onInitView() {
        AppManageHelper.finishActivity(WelcomeActivity::class.java)
        initBannerImages()

        // The enter button and the skip button behave the same way; each only opens MainActivity.
        enterLL.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@GuideActivity.toActivity(MainActivity::class.java)
            }
        })

        btnBreak.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@GuideActivity.toActivity(MainActivity::class.java)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        banner.destroy()   //banner销毁
    }

    override fun onStart() {
        super.onStart()
        onCreateImmersionBar()
    }

    // The adapter is built from this list, which stays empty until initBannerImages copies
    // bannerImages into it.
    private val bannerImageList = mutableListOf<Int>()
    private val bannerImages = arrayOf(
            R.mipmap.img_guide_01,
            R.mipmap.img_guide_02,
            R.mipmap.img_guide_03)

    fun onCreateImmersionBar() {
        immersionBar
                .navigationBarColor(R.color.colorPrimary) // 底部导航栏颜色
                .statusBarDarkFont(true, 0.2f)
                .navigationBarWithKitkatEnable(false)
                .init()
    }

    override fun setLayoutId() = R.layout.activity_guide
}
