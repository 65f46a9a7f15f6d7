/*
 * Bottom-sheet picker that shows handler types by title in a non-cyclic WheelView and returns the
 * chosen DictItem through a ResultCallback. bindView filters the list before showing it. The item
 * with text "追加批示" is always removed. "驳回" is removed unless the user's appeal turning auth list
 * contains it. Confirming passes back the wheel's last reported item, or else the first item, then
 * dismisses.
 */
package com.solrotra.glhtcs.companyAppeal

import android.view.View
import android.widget.TextView

import app.adapter.ResultCallback
import app.adapter.StringListAdapter
import com.solrotra.commonlibrary.domain.DictItem
import com.solrotra.commonlibrary.util.DensityScreenUtils
import com.solrotra.commonlibrary.util.LoginUtil
import com.solrotra.glhtcs.R
import com.contrarywind.view.WheelView

import me.shaohui.bottomdialog.BottomDialog

import java.util.ArrayList

class SelectHandlerTypeDialog(
    var listener: ResultCallback<DictItem>?,
    var dictItems: MutableList<DictItem>?
) :
    BottomDialog() {
    override fun getLayoutRes(): Int {
        return R.layout.layout_appeal_select_handler_type
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getHeight(): Int {
        // The height scales with the screen. For example, a 2668-pixel display gives 2668 * 500 /
        // 1334 = 1000 pixels. Multiplying first keeps the integer division from losing precision.
        return DensityScreenUtils.getDisplayHeight(requireContext()) * 500 / 1334
    }

    override fun bindView(v: View) {
        if (dictItems.isNullOrEmpty()) return
        // This stays null until the wheel reports a selection.
        var selected: DictItem? = null
        // 删除追加批示另处理
        val appendCommandItem = dictItems!!.firstOrNull { it.text == "追加批示" }
        // 删除 驳回另处理
        val rejectItem = dictItems!!.firstOrNull { it.text == "驳回" }

        if (appendCommandItem != null) {
            // The removal changes the list object that was passed in, so the caller's dictItems
            // loses the item too.
            dictItems!!.remove(appendCommandItem)
        }

        val list = LoginUtil.getUserAppealTurningAuth()
        if (list.isNullOrEmpty() || !list.contains("驳回")) {
            if (rejectItem != null) {
                dictItems!!.remove(rejectItem)
            }
        }
        val names = dictItems!!.mapTo(ArrayList(dictItems!!.size)) {
            // Every item left after filtering must have a non-null title, or this throws.
            it.title!!
        }
        v.findViewById<WheelView>(R.id.wheelView).setCyclic(false)
        v.findViewById<WheelView>(R.id.wheelView).adapter = StringListAdapter(names)
        v.findViewById<WheelView>(R.id.wheelView).setOnItemSelectedListener { i ->
            selected = dictItems!![i]
        }
        v.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
        v.findViewById<TextView>(R.id.tvSure).setOnClickListener {
            // If the wheel never reported a selection, the first item is used.
            if (selected == null) selected = dictItems!![0]
            listener?.onResult(selected!!)
            dismiss()
        }
    }

}
