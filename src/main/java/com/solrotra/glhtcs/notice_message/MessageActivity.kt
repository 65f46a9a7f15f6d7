/*
 * Paged list of the current user's personal messages, ten per page, held in one list that the
 * adapter reads directly. loadData adjusts mPage, fetches a page, and then clears or appends mData
 * before working out whether more pages remain. Tapping a message opens either a web detail or a
 * markdown detail for a result. A RESULT_OK return carrying a messageId marks the matching row as
 * read in place.
 */
package com.solrotra.glhtcs.notice_message

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.util.showToast
import app.ui.util.toActivityForResult
import com.solrotra.commonlibrary.domain.PersonalMessage
import com.solrotra.commonlibrary.util.Constants
import com.solrotra.commonlibrary.util.StringUtil
import com.solrotra.glhtcs.AppBaseActivity
import com.solrotra.glhtcs.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_message.*
import network.NetworkUtil
import routing.ext.mySubscribe

/**
 * 消息通知：当前用户的个人消息，点开进入详情（网页消息进入网页详情），返回时更新已读状态
 */
class MessageActivity : AppBaseActivity() {

    /**
     * The only request code; both detail screens use it, so both returns are handled the same way.
     */
    private val REQUEST_MESSAGE_DETAIL = 4500
    private val PAGE_SIZE = 10

    private var mPage = 1
    /**
     * Shared by reference with the adapter and only ever mutated in place, so a notify call is
     * enough to redraw.
     */
    private val mData = mutableListOf<PersonalMessage>()
    private lateinit var mAdapter: MessageAdapter

    override fun setLayoutId(): Int = R.layout.activity_message

    override fun onInitView() {
        initTitle()
        initRecycleView()
        initRefreshLayout(refreshLayout, true)
        loadData(Constants.LOAD_TYPE_FIRST)
    }

    override fun onRefresh() {
        super.onRefresh()
        loadData(Constants.LOAD_TYPE_REFRESH)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        loadData(Constants.LOAD_TYPE_MORE)
    }

    /***
     * title 居中显示
     */
    private fun initTitle() {
        toolbar.title = ""
        textCenterTitle.text = "消息通知"
        toolbar.setNavigationIcon(R.mipmap.ico_freeback)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        immersionBar.titleBar(toolbar).statusBarDarkFont(true, 0.2f).init()
    }

    private fun initRecycleView() {
        mAdapter = MessageAdapter(mData)
        mAdapter.setOnItemClickListener(object : MessageAdapter.OnItemClickListener {
            override fun onItemClick(message: PersonalMessage) {
                openMessage(message)
            }
        })
        recycleView.layoutManager = LinearLayoutManager(this)
        recycleView.adapter = mAdapter
    }

    /**
     * 加载更多时页码加一，其他情况从第一页开始；请求失败时页码退回
     */
    private fun loadData(type: Int) {
        if (type == Constants.LOAD_TYPE_MORE) {
            mPage++
        } else {
            mPage = 1
        }
        // The dialog appears only on the first load; refresh and load-more rely on the refresh
        // layout's own indicator.
        if (type == Constants.LOAD_TYPE_FIRST) {
            showLoadingDialog()
        }
        val param = mutableMapOf<String, Any>()
        param["pageNo"] = mPage
        param["pageSize"] = PAGE_SIZE
        NetworkUtil.getApi().getPersonalMessageList(param)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .mySubscribe({
                dismissLoadingDialog()
                // Clearing happens only after a successful non-append response, so a failed
                // refresh keeps the old rows.
                if (type != Constants.LOAD_TYPE_MORE) {
                    mData.clear()
                }
                val records = it.result?.records
                if (records != null) {
                    mData.addAll(records)
                }
                mAdapter.notifyDataSetChanged()
                // 已加载条数达到总条数后不再加载更多
                finishRefreshLayout(noMoreData = mData.size >= (it.result?.total ?: 0))
                showEmptyViewByData()
            }) {
                dismissLoadingDialog()
                if (type == Constants.LOAD_TYPE_MORE) {
                    // Rolls back the increment from the failed load-more, so the next attempt asks
                    // for the same page again.
                    mPage--
                }
                // The refresh layout is told this load did not succeed.
                finishRefreshLayout(false)
                showToast(it.message)
                showEmptyViewByData(it.code)
            }
    }

    /**
     * 没有消息时显示空页面，有消息时隐藏
     */
    private fun showEmptyViewByData(type: Int = Constants.NET_NO_DATA) {
        if (mData.isEmpty()) {
            showEmptyView(layoutContent, type)
        } else {
            dismissEmptyView()
        }
    }

    /**
     * 有 url 的消息用网页详情打开，其他用消息详情（markdown）打开
     */
    private fun openMessage(message: PersonalMessage) {
        val intent = Intent()
        // A non-empty url selects the web detail, which is given the title, id and readFlag along
        // with it.
        if (!StringUtil.isEmpty(message.url)) {
            intent.putExtra("url", message.url)
            intent.putExtra("title", message.title)
            intent.putExtra("id", message.id)
            // 0：个人消息，打开时标记已读
            intent.putExtra("type", 0)
            // Passes the current read state to the detail screen.
            intent.putExtra("readFlag", message.readFlag)
            toActivityForResult(REQUEST_MESSAGE_DETAIL, MessageWebViewDetailActivity::class.java, intent)
        } else {
            val bundle = Bundle()
            bundle.putParcelable(MessageDetailActivity.EXTRA_MESSAGE, message)
            intent.putExtra(MessageDetailActivity.EXTRA_BUNDLE, bundle)
            toActivityForResult(REQUEST_MESSAGE_DETAIL, MessageDetailActivity::class.java, intent)
        }
    }

    /**
     * 详情页标记已读成功后带回 messageId，列表里这条消息改为已读
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_MESSAGE_DETAIL && resultCode == Activity.RESULT_OK) {
            // A missing extra or an id not in the loaded pages leaves the list unchanged.
            val messageId = data?.getStringExtra("messageId")
            val index = mData.indexOfFirst { it.id == messageId }
            if (index >= 0) {
                // Only that row is set to 1 and redrawn, so the list keeps its scroll position and
                // the other items.
                mData[index].readFlag = 1
                mAdapter.notifyItemChanged(index)
            }
        }
    }
}
