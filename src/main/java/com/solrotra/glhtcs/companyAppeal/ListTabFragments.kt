package com.solrotra.glhtcs.companyAppeal

import android.os.Bundle

import app.model.ListType

/*
 * CompanyAppealActivity 各标签页的列表：每个都是对应 ListType 的 ListFragment，
 * 以 ListType 的 code 作为请求的 appeal_status（列表类型）
 */

/**
 * 标签页由 CommonTabLayout 以 show/hide 切换，不会调用 setUserVisibleHint：
 * 页面可见时（恢复且未隐藏、由隐藏切为显示）交给 ListFragment 做首次加载
 */
open class TabListFragment(listType: ListType) : ListFragment() {
    /**
     * Subclasses pass a fixed ListType, so each has the no-argument constructor needed to recreate
     * fragments.
     */
    init {
        // The list type travels as the appeal_status argument.
        arguments = Bundle().apply { putInt("appeal_status", listType.code) }
    }

    override fun onResume() {
        super.onResume()
        // Only a shown tab starts loading; hidden tabs wait for onHiddenChanged.
        if (!isHidden) userVisibleHint = true
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The isResumed check leaves the load to onResume when a tab is shown before it resumes.
        if (!hidden && isResumed) userVisibleHint = true
    }
}

/**
 * 诉求初筛
 */
class ListFilterFragment : TabListFragment(ListType.FILTER_LIST)

/**
 * 待审批
 */
class ListAuditFragment : TabListFragment(ListType.AUDIT_LIST)

/**
 * 待处理
 */
class ListPendingFragment : TabListFragment(ListType.PENDING_LIST)

/**
 * 待阅
 */
class ListReviewFragment : TabListFragment(ListType.REVIEW_LIST)

/**
 * 已处理
 */
class ListProcessedFragment : TabListFragment(ListType.PROCESSED_LIST)

/**
 * 诉求列表
 */
class ListAllFragment : TabListFragment(ListType.ALL_LIST)

/**
 * 筛选：确定后按所选状态与日期重新加载（loadFilterData）
 */
class ListFilterConditionFragment : TabListFragment(ListType.FILTER_CONDITION_LIST)
