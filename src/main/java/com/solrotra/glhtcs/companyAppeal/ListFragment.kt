/*
 * Shows one page-by-page list of company appeals for a single appeal status, with optional filters
 * for sub-status and date range. The status comes from the fragment arguments. The first page is
 * loaded from a local JSON cache, then replaced by the server's response once the page is visible.
 * Refresh and load-more go through loadData, which keeps the page number, calls the API and hands
 * records to updateData. Only page one is written back to the cache. The empty view is shown
 * whenever the list ends up null or empty.
 */
package com.solrotra.glhtcs.companyAppeal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.ListType
import app.ui.util.showLegacyToast
import com.solrotra.commonlibrary.base.BaseInnerFragment
import com.solrotra.commonlibrary.domain.CompanyAppeal
import com.solrotra.commonlibrary.util.Constants
import com.solrotra.commonlibrary.util.LogUtils
import com.solrotra.commonlibrary.util.RxAnsyUtil
import com.solrotra.commonlibrary.util.StringUtil
import com.solrotra.commonlibrary.widget.dialog.CustomerLoadingDialog
import com.solrotra.glhtcs.R
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import network.NetworkUtil
import routing.ext.mySubscribe

open class ListFragment : BaseInnerFragment() {

    private lateinit var rootView: View
    /**
     * The list the adapter shows. It stays null until the cache or a response fills it, and
     * refreshes replace the reference itself rather than its contents.
     */
    private var data: MutableList<CompanyAppeal>? = null
    private var adapter: AppealAdapter? = null
    /**
     * One-based page number sent as pageNo; any load other than load-more resets it to 1.
     */
    private var page: Int = 1
    private var first: Boolean = true
    /**
     * Read from the arguments in onInitView. A null or -1 value makes loadData, getCacheData and
     * saveData return without doing anything.
     */
    private var appealStatus: Int? = -1
    private var filterStatus: Int = -1  // 筛选的诉求状态，-1：不限
    private var loadingDialog: CustomerLoadingDialog? = null
    /**
     * An empty date is not sent to the server at all.
     */
    private var startDate: String = ""
    private var endDate: String = ""
    /**
     * Stores the filters and reloads from page one. For example, loadFilterData(2) clears both
     * dates and sends status=2 with pageNo=1.
     */
    fun loadFilterData(status: Int, startDate: String = "", endDate: String = "") {
        this.filterStatus = status
        this.startDate = startDate
        this.endDate = endDate
        loadData(Constants.LOAD_TYPE_REFRESH)
    }

    private fun loadData(loadType: Int) {
        if (appealStatus == null || appealStatus == -1) {
            return
        }
        showLoadingDialog()
        val paramsMap = HashMap<String, Any>()
        // Example: after pages 1 and 2 are loaded, load-more asks for 3, while a refresh or first
        // load goes back to 1.
        if (loadType == Constants.LOAD_TYPE_MORE) {
            page += 1
        } else {
            page = 1
        }
        paramsMap["pageNo"] = page
        paramsMap["appealStatus"] = appealStatus!!
        // The default of -1 means "any", so status is only sent when it is 0 or higher.
        if (filterStatus > -1) paramsMap["status"] = filterStatus
        if (!StringUtil.isEmpty(startDate)) {
            paramsMap["startDate"] = startDate
        }
        if (!StringUtil.isEmpty(endDate)) {
            paramsMap["endDate"] = endDate
        }
        // The request runs on the IO scheduler, and both callbacks run on the main thread, where
        // they touch views and the adapter.
        NetworkUtil.getApi().getCompanyAppealList(paramsMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).mySubscribe({
            dismissLoadingDialog()
            // The no-more state is set only when a load-more returns an empty, non-null list. A
            // null records field does not count as the end of the list.
            finishRefresh(
                noMoreData = loadType == Constants.LOAD_TYPE_MORE && it.result.records != null && it.result.records!!.isEmpty()
            )
            updateData(loadType, it.result.records)
            // Only the first page is cached, so the cache for this status always holds page one of
            // the last refresh.
            if (page == 1) {
                saveData(it.result.records)
            }
            showEmptyViewByData()
        }, {
            dismissLoadingDialog()
            // Undoes the increment made before the request, so a failed load-more retries the same
            // page.
            if (loadType == Constants.LOAD_TYPE_MORE) page--
            finishRefresh(success = false, noMoreData = false)
            showLegacyToast(it.message)
            // The error code is passed on so the empty view can reflect the failure. It is only
            // shown if no rows are already on screen.
            showEmptyViewByData(errorCode = it.code)
        })
    }

    private fun showEmptyViewByData(errorCode: Int = Constants.NET_NO_DATA) {
        if (data == null || data!!.isEmpty()) {
            val contentLayout = rootView.findViewById<FrameLayout>(R.id.layoutContent)
            showEmptyView(contentLayout, errorCode)
        }
    }

    /**
     * Lets the base class show the empty view first, then, only in the no-data case, replaces its
     * prompt text, text color and image.
     */
    override fun showEmptyView(view: ViewGroup, errorCode: Int) {
        super.showEmptyView(view, errorCode)
        val emptyView = getEmptyView(view)
        if (errorCode == Constants.NET_NO_DATA) {
            emptyView?.setPromptText("暂无内容")
            (emptyView?.textView as TextView).setTextColor(resources.getColor(R.color.color_999999))
            emptyView?.setEmptyImage(R.mipmap.img_zwnr)
            emptyView?.setVisibility(View.VISIBLE)
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_company_appeal_list
    }

    override fun onInitView(rootView: View) {
        this.rootView = rootView
        // getInt returns 0 when the key is missing, and the result is null when there are no
        // arguments at all.
        appealStatus = arguments?.getInt("appeal_status")
        initRecycleView()
        val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        initRefreshLayout(refreshLayout, true)
        // The cache is read before the visibility check, so cached rows can appear before the
        // first request returns.
        getCacheData()
        if (!isHidden) setUserVisibleHint(userVisibleHint)
    }

    /**
     * Reads the JSON cached for this status, parses it as an array of appeals, and shows it
     * through updateData. Load type 1 replaces the list unless it equals LOAD_TYPE_MORE.
     */
    private fun getCacheData() {
        if (appealStatus == null || appealStatus == -1) {
            return
        }
        RxAnsyUtil.getCacheData(
            Constants.CACHE_COMPANY_APPEAL + "$appealStatus",
            object : RxAnsyUtil.Companion.IRxNext {
                override fun doNext(data: Any) {
                    val json = data as String
                    // Gson writes a null list as the text "null", so that value and empty text are
                    // both treated as "nothing cached".
                    if (!StringUtil.isEmpty(json) && json != "null") {
                        val appeals: Array<CompanyAppeal> =
                            Gson().fromJson(json, Array<CompanyAppeal>::class.java)
                        val list = appeals.toMutableList()
                        updateData(1, list)
                    }
                }
            })
    }

    /**
     * Works the same as getCacheData, but for a status given by the caller, and without the -1
     * check.
     */
    fun firstCacheData(appealStatus: Int) {
        RxAnsyUtil.getCacheData(
            Constants.CACHE_COMPANY_APPEAL + "$appealStatus",
            object : RxAnsyUtil.Companion.IRxNext {
                override fun doNext(data: Any) {
                    val json = data as String
                    if (!StringUtil.isEmpty(json) && json != "null") {
                        val appeals: Array<CompanyAppeal> =
                            Gson().fromJson(json, Array<CompanyAppeal>::class.java)
                        val list = appeals.toMutableList()
                        updateData(1, list)
                    }
                }
            })
    }

    /**
     * Serializes the records with Gson under the same key getCacheData reads.
     */
    private fun saveData(records: MutableList<CompanyAppeal>?) {
        if (appealStatus == null || appealStatus == -1) {
            return
        }
        RxAnsyUtil.saveCacheData(
            Constants.CACHE_COMPANY_APPEAL + "$appealStatus",
            Gson().toJson(records)
        )
    }

    /**
     * Load-more appends to the existing list, so it needs data to have been set by an earlier
     * load. Any other type swaps in the new list. When the result is empty, the adapter is left
     * unchanged.
     */
    private fun updateData(loadType: Int, list: MutableList<CompanyAppeal>?) {
        if (loadType == Constants.LOAD_TYPE_MORE) {
            data!!.addAll(list ?: arrayListOf())
        } else {
            data = list
        }
        if (data?.isNotEmpty() == true) {
            dismissEmptyView()
            adapter!!.setData(data)
            adapter?.notifyDataSetChanged()
        }
    }

    private fun initRecycleView() {
        val linearLayoutManager =
            LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        val recycleView = rootView.findViewById<RecyclerView>(R.id.recycleView)
        recycleView.setLayoutManager(linearLayoutManager)
        // The adapter is built with data while it may still be null; updateData passes it the real
        // list later.
        adapter = AppealAdapter(data, ListType.ALL_LIST)
        adapter?.setOnItemClickListener(object : AppealAdapter.OnItemClickListener {
            override fun onItemClick(appeal: CompanyAppeal) {
            }

            // Starting activities from this fragment sends their results back to onActivityResult
            // here.
            override fun onStartIntent(intent: Intent, requestCode: Int) {
                startActivityForResult(intent, requestCode)

            }
        })
        recycleView.adapter = adapter
    }

    /**
     * The base call runs first, then the next page is requested.
     */
    override fun onLoadMore() {
        super.onLoadMore()
        loadData(Constants.LOAD_TYPE_MORE)
    }

    override fun onRefresh() {
        super.onRefresh()
        loadData(Constants.LOAD_TYPE_REFRESH)
    }


    /**
     * Builds the dialog once and reuses it on later calls.
     */
    private fun showCustomerLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = CustomerLoadingDialog.Builder(activity)
                .setShowMessage(true)
                .setMessage("提交中")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .build()
        }
        // Showing a dialog for an activity that is finishing is skipped.
        if (!activity!!.isFinishing) {
            loadingDialog!!.show()
        }
    }

    /**
     * 关闭加载对话框
     */
    private fun dismissCustomerLoadingDialog() {
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            if (!activity!!.isFinishing) {
                loadingDialog!!.dismiss()
            }
        }
    }

    companion object {

        /**
         * The status is stored under the key that onInitView reads back.
         */
        fun newInstance(status: Int): ListFragment {
            val fragment = ListFragment()
            val bundle = Bundle()
            bundle.putInt("appeal_status", status)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtils.d("setUserVisibleHint  $isVisibleToUser")
        // The first request is deferred until the page becomes visible to the user and has its
        // view (onInitView asks again), and happens once per fragment instance.
        if (isVisibleToUser && first && view != null) {
            loadData(Constants.LOAD_TYPE_FIRST)
            first = false
        }
    }

    /**
     * Only an OK result reloads the list. The first-load type resets the page to 1 and replaces
     * the rows.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            LogUtils.d("onActivityResult", "loadData---list")
            loadData(Constants.LOAD_TYPE_FIRST)
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
