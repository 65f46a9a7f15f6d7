/*
 * Paged list of voter messages of one type, filtered by the date range and the parent's "to me"
 * toggle. loadData builds the query from page, type, the dates and the toggle, then updateData
 * replaces or appends rows and feeds the same list into the adapter. The first load fires only
 * once, the first time the page is both visible and has a view. After that, refresh and load-more
 * drive all further loading.
 */
package com.solrotra.glhtcs.liuyan

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.showLegacyToast
import app.ui.util.toActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.solrotra.commonlibrary.base.BaseInnerFragment
import com.solrotra.commonlibrary.domain.VoterMessage
import com.solrotra.commonlibrary.util.CallPhoneUtil
import com.solrotra.commonlibrary.util.Constants
import com.solrotra.commonlibrary.util.StringUtil
import com.solrotra.glhtcs.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import network.NetworkUtil
import routing.ext.mySubscribe

/**
 * 选民留言列表：按留言类型（0 我的留言，1 公共留言，2 所有留言）分页加载，
 * 按留言时间（startDate/endDate）和上层 LiuyanFragment 的“给我的”开关筛选
 */
class LiuyanListFragment : BaseInnerFragment() {

    private lateinit var rootView: View
    /**
     * Null until the first successful response. Refreshes replace it with the server's list, and
     * load-more appends to it.
     */
    private var data: MutableList<VoterMessage>? = null
    private var adapter: LiuyanSearchAdapter? = null
    private var page: Int = 1
    /**
     * Guards against a second initial load.
     */
    private var first: Boolean = true

    /**
     * 筛选的留言时间（yyyy-MM-dd），空字符串表示不限
     */
    var startDate: String = ""
    var endDate: String = ""

    /**
     * Type comes from newInstance's arguments; 0 is used when they are absent.
     */
    private val type: Int
        get() = arguments?.getInt("type") ?: 0

    /**
     * Paging example: at page 3, load-more requests page 4, and if that request fails, page
     * returns to 3. Any other load type resets to page 1.
     */
    fun loadData(loadType: Int) {
        showLoadingDialog()
        val paramsMap = HashMap<String, Any>()
        if (loadType == Constants.LOAD_TYPE_MORE) {
            page += 1
        } else {
            page = 1
        }
        paramsMap["pageNo"] = page
        paramsMap["type"] = type
        // A date is sent only when it is non-empty, so "" means the range is unbounded on that
        // side.
        if (!StringUtil.isEmpty(startDate)) {
            paramsMap["startDate"] = startDate
        }
        if (!StringUtil.isEmpty(endDate)) {
            paramsMap["endDate"] = endDate
        }
        //“给我的”开关在上层 LiuyanFragment 的筛选栏
        if (parentFragment?.view?.findViewById<View>(R.id.llToMyself)?.isSelected == true) {
            paramsMap["toMe"] = 1
        }
        NetworkUtil.getApi().getVoterMessageList(paramsMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .mySubscribe({
                dismissLoadingDialog()
                // 只有加载更多拿到空页才算没有更多数据
                finishRefresh(
                    noMoreData = loadType == Constants.LOAD_TYPE_MORE && it.result.records.isNullOrEmpty()
                )
                updateData(loadType, it.result.records)
                showEmptyViewByData()
            }, {
                dismissLoadingDialog()
                // 加载更多失败时页码退回
                if (loadType == Constants.LOAD_TYPE_MORE) page--
                finishRefresh(success = false, noMoreData = false)
                showLegacyToast(it.message)
                // The failure code is passed on so the empty view can reflect the error type.
                showEmptyViewByData(it.code)
            })
    }

    private fun showEmptyViewByData(errorCode: Int = Constants.NET_NO_DATA) {
        // This only shows the empty view. Hiding it happens in updateData when rows exist.
        if (data == null || data!!.isEmpty()) {
            showEmptyView(rootView.findViewById<FrameLayout>(R.id.layoutContent), errorCode)
        }
    }

    private fun updateData(loadType: Int, list: MutableList<VoterMessage>?) {
        if (loadType == Constants.LOAD_TYPE_MORE) {
            //追加数据
            data?.addAll(list ?: arrayListOf())
        } else {
            data = list
        }
        if (data?.isNotEmpty() == true) {
            dismissEmptyView()
        }
        // The adapter receives the same list reference, so later appends reach it after a notify.
        adapter?.mData = data
        adapter?.notifyDataSetChanged()
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_liuyan_list
    }

    override fun onInitView(rootView: View) {
        this.rootView = rootView
        initRecycleView()
        val refreshLayout = rootView.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        initRefreshLayout(refreshLayout, true)
        // A visibility hint may have arrived before the view existed and been skipped, so
        // onInitView replays the current hint now that the view exists.
        if (!isHidden) setUserVisibleHint(userVisibleHint)
    }

    private fun initRecycleView() {
        val recycleView = rootView.findViewById<RecyclerView>(R.id.recycleView)
        recycleView.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        // 列表行与搜索结果行相同，不高亮关键词
        adapter = LiuyanSearchAdapter(data, "")
        adapter?.setOnItemClickListener(object : LiuyanSearchAdapter.OnItemClickListener {
            override fun onItemClick(responseItem: VoterMessage) {
                val intent = Intent()
                val bundle = Bundle()
                bundle.putParcelable("voterMessage", responseItem)
                // 详情页只在“所有留言”（2）里显示代表一栏
                bundle.putInt("liuyanStatus", type)
                intent.putExtra("voterMessageBundle", bundle)
                toActivity(LiuyanDetailActivity::class.java, intent)
            }

            override fun onPhoneClick(responseItem: VoterMessage) {
                // A call is placed only when the number passes the mobile or landline check.
                if (StringUtil.isMobile(responseItem.phone) || StringUtil.isPhone(responseItem.phone)) {
                    CallPhoneUtil.call(requireActivity(), responseItem.phone)
                }
            }
        })
        recycleView.adapter = adapter
    }

    override fun onLoadMore() {
        super.onLoadMore()
        loadData(Constants.LOAD_TYPE_MORE)
    }

    override fun onRefresh() {
        super.onRefresh()
        loadData(Constants.LOAD_TYPE_REFRESH)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // 页面第一次可见且已有视图时才加载（onInitView 会再问一次）
        if (isVisibleToUser && first && view != null) {
            // first is cleared before loading, so later visibility changes never reload.
            first = false
            loadData(Constants.LOAD_TYPE_FIRST)
        }
    }

    companion object {

        /**
         * Stores type in arguments so the type getter can read it back.
         */
        fun newInstance(type: Int): LiuyanListFragment {
            val fragment = LiuyanListFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }
}
