/*
 * Hosts the company appeal screen: a toolbar with a centred title and two tabs, each a
 * ListFragment shown in a view pager. initTabAndViewPage first builds one fragment per tab and
 * gives each its list type as the "appeal_status" argument. It then requests page one for the
 * first tab's type, caches the records as JSON and wires the tab strip to the pager. When that
 * response arrives, the first fragment is told to read the cache. The tab listener only records
 * the selected position in selectTab.
 */
package com.solrotra.glhtcs.companyAppeal

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.model.ListType
import com.solrotra.commonlibrary.base.BaseViewPagerAdapter
import com.solrotra.commonlibrary.util.Constants
import com.solrotra.commonlibrary.util.RxAnsyUtil
import com.solrotra.glhtcs.AppBaseActivity
import com.solrotra.glhtcs.R
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_company_appeal_bak.*
import kotlinx.android.synthetic.main.activity_company_appeal_bak.view.*
import network.NetworkUtil
import routing.ext.mySubscribe

class CompanyAppealBakActivity: AppBaseActivity() {
    private val mFragmentList: MutableList<Fragment> by lazy { mutableListOf<Fragment>() }
    private val mTabList = listOf("待处理", "所有诉求")
    /**
     * Titles and types are paired by index, so mTabList and mTabTypes must keep the same length
     * and order.
     */
    private val mTabTypes = listOf(ListType.PENDING_LIST.code, ListType.ALL_LIST.code)
    private var selectTab: Int = 0
    override fun onInitView() {
        initTitle()
        initTabAndViewPage()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_company_appeal_bak
    }
    private fun initTitle() {
        toolbar.apply {
            title = ""
            textCenterTitle.text = "企业诉求"
            textRight.visibility = View.GONE
            imgRight.visibility = View.GONE
            setNavigationIcon(R.mipmap.ico_freeback)
            setSupportActionBar(this)
        }

        immersionBar.titleBar(toolbar).statusBarDarkFont(true, 0.2f).init()
    }

    // 请求第一页诉求数据并缓存，然后通知第一个标签页读取缓存
    private fun cacheFirstTab(appealStatus: Int = 0) {
        var params = hashMapOf<String, Any>()
        params["pageNo"] = 1
        params["appealStatus"] = appealStatus

        var observable =  NetworkUtil.getApi().getCompanyAppealList(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        observable.mySubscribe({
            // The cache key is the base constant with the status appended, so each status gets its
            // own entry. firstCacheData receives the same status so it can find that entry.
            RxAnsyUtil.saveCacheData(Constants.CACHE_COMPANY_APPEAL + appealStatus, Gson().toJson(it.result.records))
            // The fragments are added before this request starts, so index 0 normally exists here.
            // The check only guards against an empty list.
            if (mFragmentList.size > 0) {
                (mFragmentList[0] as ListFragment).firstCacheData(appealStatus)
            }
        }, {
        });

    }
    private fun initTabAndViewPage() {
        for (idx in mTabList.indices) {
            val listFragment = ListFragment()
            val arguments = Bundle()
            // Each tab loads the list its title names.
            arguments.putInt("appeal_status", mTabTypes[idx])
            listFragment.arguments = arguments
            mFragmentList.add(listFragment)
        }
        // This runs after the loop so that fragment 0 already exists when the response comes back.
        cacheFirstTab(mTabTypes[0])

        tabLayout.apply {
            setTabSpaceEqual(true)
        }
        viewPager.apply {
            adapter =
                BaseViewPagerAdapter(supportFragmentManager, mTabList, mFragmentList)
            // This keeps one page on each side of the current one alive, so with two tabs both
            // fragments stay created.
            offscreenPageLimit = 1
            setNoScroll(false)
        }
        tabLayout.setViewPager(viewPager)
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                selectTab = position;
            }

            override fun onTabReselect(position: Int) {
            }
        })
    }
}
