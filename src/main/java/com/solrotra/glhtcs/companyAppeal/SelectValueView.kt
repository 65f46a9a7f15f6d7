/*
 * Shows one selected value with a clear icon, where setValue stores the value and fills the label
 * and tapping the icon passes the stored value to the registered listener. Until setValue has been
 * called, a tap on the icon does nothing.
 */
package com.solrotra.glhtcs.companyAppeal

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.solrotra.commonlibrary.domain.DepartUser
import com.solrotra.commonlibrary.domain.User
import com.solrotra.glhtcs.R

class SelectValueView<T> : LinearLayout {
    private var listener: OnValueCleanListener<T>? = null
    private var value: T? = null
    private lateinit var mView: View

    constructor(mContext: Context) : super(mContext) {
        mView = inflate(mContext, R.layout.layout_selected_value, this)
        mView.findViewById<ImageView>(R.id.ivClean).setOnClickListener {
            // Copying into a local lets Kotlin smart-cast the mutable field to non-null before the
            // callback.
            val current = value
            if (current != null) {
                listener?.onValueClean(current)
            }
        }
    }

    fun setOnValueCleanListener(listener: OnValueCleanListener<T>) {
        this.listener = listener
    }

    /**
     * The label changes only for DepartUser or User values; any other type is stored but leaves
     * the text as it was.
     */
    fun setValue(value: T) {
        this.value = value
        if (value is DepartUser) {
            mView.findViewById<TextView>(R.id.tvSelectValue).text = value.departName
        }
        if (value is User) {
            mView.findViewById<TextView>(R.id.tvSelectValue).text = value.realname
        }
    }

    interface OnValueCleanListener<T> {
        fun onValueClean(value: T)
    }
}
