/*
 * Contains nothing but the nested callback interface.
 */
package com.solrotra.commonlibrary.widget

/**
 * 分页网格
 */
class PageGridView {

    /**
     * 翻页回调
     */
    interface OnPageChangeListener {
        fun onPageSelected(position: Int)
    }
}
