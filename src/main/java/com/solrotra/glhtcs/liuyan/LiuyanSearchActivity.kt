/*
 * Runs a keyword search over voter messages, fetching paged results from the network and listing
 * them with a total-hit count. Typing and submitting calls search(), which stores the trimmed
 * keyword and starts a refresh; the base class's pull-to-refresh and load-more hooks also lead
 * into loadData. loadData sets mPage, requests the page on an IO thread and handles the reply on
 * the main thread, where setView replaces or extends mData and hands it with the keyword to the
 * adapter. mData and mPage are shared across requests, and an empty mData after a load brings up
 * the empty view.
 */
package com.solrotra.glhtcs.liuyan

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import routing.ext.mySubscribe
import network.NetworkUtil
import app.ui.util.showToast
import app.ui.util.toActivity
import com.solrotra.commonlibrary.domain.VoterMessage
import com.solrotra.commonlibrary.util.CallPhoneUtil
import com.solrotra.commonlibrary.util.Constants
import com.solrotra.commonlibrary.util.StringUtil
import com.solrotra.glhtcs.AppBaseActivity
import com.solrotra.glhtcs.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LiuyanSearchActivity : AppBaseActivity() {

    /**
     * Stays null until setView handles the first response; a refresh replaces it and a load-more
     * appends to it, so a load-more expects an earlier refresh to have set it.
     */
    private var mData: MutableList<VoterMessage>? = null

    /**
     * Sent as pageNo: a refresh resets it to 1 and each load-more adds one, so a refresh followed
     * by two load-mores requests pages 1, 2 and 3.
     */
    private var mPage = 1
    /**
     * The trimmed text of the last search; it is sent as keywords only when not empty and is
     * copied into the adapter on each non-empty result.
     */
    private var keyword = ""

    /**
     * Built in initRecycleView while mData is still null; setView later pushes the list and
     * keyword into it.
     */
    private var mAdapter: LiuyanSearchAdapter? = null


    override fun setLayoutId(): Int {
        return R.layout.activity_liuyan_search
    }

    /**
     * Listeners and visibility defaults are set before the refresh layout is initialised.
     */
    override fun onInitView() {
        initTitle()
        addListener()
        initSearchView()
        initRecycleView()


        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        initRefreshLayout(refreshLayout, true)
    }

    /**
     * Both base-class hooks lead into loadData, which picks the page from the type.
     */
    override fun onLoadMore() {
        super.onLoadMore()
        loadData(Constants.LOAD_TYPE_MORE)
    }

    override fun onRefresh() {
        super.onRefresh()
        loadData(Constants.LOAD_TYPE_REFRESH)
    }


    @SuppressLint("SetTextI18n")
    private fun loadData(type: Int) {
        showLoadingDialog()
        val llSearchContentView = findViewById<LinearLayout>(R.id.llSearchContentView)
        llSearchContentView.visibility = View.VISIBLE

        val param = mutableMapOf<String, Any>()
        // mPage changes before the request is sent; the failure branch undoes a load-more's
        // increment.
        if (type == Constants.LOAD_TYPE_MORE) {
            mPage++
        } else {
            mPage = 1
        }
        param["pageNo"] = mPage
        // A pull-to-refresh before any search sends pageNo alone.
        if (!StringUtil.isEmpty(keyword)) {
            param["keywords"] = keyword
        }

        val llSearchCountView = findViewById<LinearLayout>(R.id.llSearchCountView)
        llSearchCountView.visibility = View.GONE

        val responseCall = NetworkUtil.getApi()
            .getVoterMessageList(param)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        responseCall.mySubscribe({
            dismissLoadingDialog()

            val loadMore = type == Constants.LOAD_TYPE_MORE
            // Only a load-more that returns an empty list marks the end of data; null records give
            // false, and a refresh never sets it.
            val noMoreData = if (loadMore) {
                it.result.records?.isEmpty() ?: false
            } else {
                false
            }
            finishRefreshLayout(noMoreData = noMoreData)
            setView(type, it.result.records)

            // On a load-more whose page is empty, the count panel stays hidden from the earlier
            // step even though earlier results remain listed.
            if (it.result.records != null && !it.result.records!!.isEmpty()) {
                val llSearchCountView = findViewById<LinearLayout>(R.id.llSearchCountView)
                llSearchCountView.visibility = View.VISIBLE

                val tvSearchCount = findViewById<TextView>(R.id.tvSearchCount)
                // Shows the server's total, not the number of rows loaded so far.
                tvSearchCount.text = it.result.total.toString()
            }

            // Checks the whole accumulated list, so a page with no records after earlier results
            // shows no empty view.
            showEmptyViewByData()


        }) {
            dismissLoadingDialog()

            // A failed load-more steps mPage back by one to undo the change made before it was
            // sent; a failed refresh keeps page 1.
            if (type == Constants.LOAD_TYPE_MORE) mPage--

            finishRefreshLayout()
            showToast(it.message)

            // The error code is used as the empty-view type, so only a code equal to NET_NO_DATA
            // gets the custom prompt below.
            showEmptyViewByData(it.code)
        }
    }

    /**
     * Only the NET_NO_DATA type gets the search-specific prompt, grey text and image; other types
     * keep the base class's view.
     */
    override fun showEmptyView(view: ViewGroup, type: Int) {
        super.showEmptyView(view, type)

        val emptyView = getEmptyView(view)
        if (type == Constants.NET_NO_DATA) {
            emptyView?.setPromptText("没有任何结果哦，试试更换其他关键词")
            val emptyText = emptyView?.textView as TextView
            emptyText.setTextColor(resources.getColor(R.color.color_999999))

            emptyView?.setEmptyImage(R.mipmap.img_search_no_content)
            emptyView?.visibility = View.VISIBLE
        }
    }


    /**
     * Defaults to the no-data type for successful loads.
     */
    private fun showEmptyViewByData(type: Int = Constants.NET_NO_DATA) {
        if (mData == null || mData!!.isEmpty()) {
            val layoutContent = findViewById<FrameLayout>(R.id.layoutContent)
            showEmptyView(layoutContent, type)
        }
    }


    private fun addListener() {
        val editSearch = findViewById<EditText>(R.id.editSearch)
        // The listener returns true for any editor action, consuming it, and drops focus before
        // searching.
        editSearch.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            val editSearch = findViewById<EditText>(R.id.editSearch)
            editSearch.clearFocus()
            search()
            true
        })

        val searchView = findViewById<FrameLayout>(R.id.searchView)
        searchView.setOnClickListener {
            val editSearch = findViewById<EditText>(R.id.editSearch)
            editSearch.clearFocus()
            search()
        }

        val ivBack = findViewById<ImageView>(R.id.ivBack)
        ivBack.setOnClickListener {
            finish()
        }

        val ivClear = findViewById<ImageView>(R.id.ivClear)
        ivClear.setOnClickListener {
            val editSearch = findViewById<EditText>(R.id.editSearch)
            editSearch.setText("")
        }

        val editSearchFocus = findViewById<EditText>(R.id.editSearch)
        // The clear icon shows only while the field is focused and holds text; losing focus always
        // hides it.
        editSearchFocus.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    val editSearch = findViewById<EditText>(R.id.editSearch)
                    if (StringUtil.isEmpty(editSearch.text.toString())) {
                        val ivClear = findViewById<ImageView>(R.id.ivClear)
                        //隐藏按钮
                        ivClear.visibility = View.GONE
                    } else {
                        val ivClear = findViewById<ImageView>(R.id.ivClear)
                        //显示按钮
                        ivClear.visibility = View.VISIBLE
                    }
                } else {
                    val ivClear = findViewById<ImageView>(R.id.ivClear)
                    //隐藏按钮
                    ivClear.visibility = View.GONE
                }

            }

        })

        val editSearchEt = findViewById<EditText>(R.id.editSearch)
        editSearchEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // This check ignores focus, so typing or clearing text updates the icon even when the
            // focus listener hid it.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                val editSearch = findViewById<EditText>(R.id.editSearch)
                if (StringUtil.isEmpty(editSearch.text.toString())) {
                    val ivClear = findViewById<ImageView>(R.id.ivClear)
                    //隐藏按钮
                    ivClear.visibility = View.GONE
                } else {
                    val ivClear = findViewById<ImageView>(R.id.ivClear)
                    //显示按钮
                    ivClear.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

    }

    private fun initRecycleView() {
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val recycleView = findViewById<RecyclerView>(R.id.recycleView)
        recycleView.layoutManager = layoutManager

        mAdapter = LiuyanSearchAdapter(mData, keyword)
        mAdapter!!.setOnItemClickListener(object : LiuyanSearchAdapter.OnItemClickListener {
            override fun onPhoneClick(entity: VoterMessage) {
                // The dial happens only when the number passes the mobile or landline check;
                // otherwise the tap does nothing.
                if (StringUtil.isMobile(entity.phone) || StringUtil.isPhone(
                        entity.phone
                    )
                ) {
                    CallPhoneUtil.call(this@LiuyanSearchActivity, entity.phone)
                }
            }

            override fun onItemClick(entity: VoterMessage) {
                val intent = Intent()
                val bundle = Bundle()
                // The detail screen gets the message as a parcelable under "voterMessage", wrapped
                // in a bundle stored under "voterMessageBundle".
                bundle.putParcelable("voterMessage", entity)
                intent.putExtra("voterMessageBundle", bundle)

                this@LiuyanSearchActivity.toActivity(
                    LiuyanDetailActivity::class.java,
                    intent
                )
            }
        })

        val recycleViewSet = findViewById<RecyclerView>(R.id.recycleView)
        recycleViewSet.adapter = mAdapter
    }

    /**
     * Results and count stay hidden until the first load, which makes the content panel visible.
     */
    private fun initSearchView() {
        val editSearch = findViewById<EditText>(R.id.editSearch)
        editSearch.isFocusable = true
        editSearch.isFocusableInTouchMode = true

        val llSearchContentView = findViewById<LinearLayout>(R.id.llSearchContentView)
        llSearchContentView.visibility = View.GONE

        val llSearchCountView = findViewById<LinearLayout>(R.id.llSearchCountView)
        llSearchCountView.visibility = View.GONE
    }


    private fun initTitle() {
        val toolBar = findViewById<Toolbar>(R.id.toolbar)
        toolBar.title = ""
        immersionBar
            .titleBar(findViewById<Toolbar>(R.id.toolbar))
            .statusBarDarkFont(true, 0.2f)
            .init()

    }


    private fun search() {
        val searchText = findViewById<EditText>(R.id.editSearch).text
        // keyword is updated before the empty check, so an empty submit also clears it and a later
        // pull-to-refresh sends no keywords.
        keyword = searchText.trim().toString()
        if (StringUtil.isEmpty(keyword)) {
            showToast("请输入搜索关键词")
            return
        }

        loadData(Constants.LOAD_TYPE_REFRESH)
    }

    /**
     * Returns early when the list ends up empty, leaving the adapter's list unchanged and the
     * empty view to showEmptyViewByData.
     */
    private fun setView(type: Int, data: MutableList<VoterMessage>?) {
        if (type == Constants.LOAD_TYPE_MORE) {
            //追加数据
            mData!!.addAll(data ?: ArrayList())
        } else {
            // A refresh replaces the list with the response's own list, or an empty one.
            mData = data ?: ArrayList()
        }
        if (mData == null || mData!!.isEmpty()) {
            return
        }

        dismissEmptyView()
        // The adapter gets the current keyword along with the list before it is told to redraw.
        mAdapter!!.keyWord = keyword
        mAdapter!!.mData = mData
        mAdapter?.notifyDataSetChanged()
    }
}
