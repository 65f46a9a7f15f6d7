package com.solrotra.glhtcs.companyAppeal

import android.os.Bundle

import app.model.ListType

/*
 * CompanyAppealActivity 各标签页的列表：每个都是对应 ListType 的 ListFragment，
 * 以 ListType 的 code 作为请求的 appeal_status
 */

/**
 * 诉求初筛
 */
class ListFilterFragment : ListFragment() {
    init {
        arguments = Bundle().apply { putInt("appeal_status", ListType.FILTER_LIST.code) }
    }
}

/**
 * 待审批
 */
class ListAuditFragment : ListFragment() {
    init {
        arguments = Bundle().apply { putInt("appeal_status", ListType.AUDIT_LIST.code) }
    }
}

/**
 * 待处理
 */
class ListPendingFragment : ListFragment() {
    init {
        arguments = Bundle().apply { putInt("appeal_status", ListType.PENDING_LIST.code) }
    }
}

/**
 * 待阅
 */
class ListReviewFragment : ListFragment() {
    init {
        arguments = Bundle().apply { putInt("appeal_status", ListType.REVIEW_LIST.code) }
    }
}

/**
 * 已处理
 */
class ListProcessedFragment : ListFragment() {
    init {
        arguments = Bundle().apply { putInt("appeal_status", ListType.PROCESSED_LIST.code) }
    }
}

/**
 * 诉求列表
 */
class ListAllFragment : ListFragment() {
    init {
        arguments = Bundle().apply { putInt("appeal_status", ListType.ALL_LIST.code) }
    }
}

/**
 * 筛选：确定后按所选状态与日期重新加载（loadFilterData）
 */
class ListFilterConditionFragment : ListFragment() {
    init {
        arguments = Bundle().apply { putInt("appeal_status", ListType.FILTER_CONDITION_LIST.code) }
    }
}
