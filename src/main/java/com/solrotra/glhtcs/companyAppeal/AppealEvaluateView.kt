/*
 * Shows a CompanyAppeal's rating as an icon and a label, together with its comment, and shows a
 * modify link only when the user's appeal-evaluate permission list contains one specific entry.
 * Nothing is filled in until setView is called. Tapping the link passes the appeal from the most
 * recent setView call to the listener, if one is set.
 */
package com.solrotra.glhtcs.companyAppeal

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.model.SatisfactionLevel
import com.solrotra.commonlibrary.domain.CompanyAppeal
import com.solrotra.commonlibrary.util.LoginUtil
import com.solrotra.glhtcs.R

class AppealEvaluateView(context: Context) : LinearLayout(context) {

    interface ModifyEvaluateListener {

        fun onModifyEvaluate(appealInfo: CompanyAppeal)
    }

    private val mView: View = View.inflate(context, R.layout.layout_appeal_evaluate_view, this)
    /**
     * Indexed by evaluate - 1, so code 1 gives index 0 and code 3 gives index 2.
     */
    val satisfyRes = arrayOf(R.mipmap.ic_super_satisfy_selected, R.mipmap.ic_satisfy_selected, R.mipmap.ic_unsatisfy_selected)
    var listener: ModifyEvaluateListener? = null

    fun setModifyEvaluateListener(listener: ModifyEvaluateListener) {
        this.listener = listener
    }

    fun setView(appealInfo: CompanyAppeal) {

        // Codes outside 1 to 3, such as 0, hide the icon instead of indexing past the array.
        if (1 > appealInfo.evaluate || 3 < appealInfo.evaluate) {

            mView.findViewById<ImageView>(R.id.ivSatisfy).visibility = View.GONE
        } else {

            mView.findViewById<ImageView>(R.id.ivSatisfy).visibility = View.VISIBLE
            mView.findViewById<ImageView>(R.id.ivSatisfy).setImageResource(satisfyRes[appealInfo.evaluate - 1])
        }

        mView.findViewById<TextView>(R.id.tvSatisfy).text = SatisfactionLevel.UN_EVALUATE.getLabelByCode(appealInfo.evaluate)
        // A null comment is replaced by fixed placeholder text.
        mView.findViewById<TextView>(R.id.tvEvaluateContent).text = appealInfo.evaluateContent ?: "无"

        val userAppealEvaluateAuth = LoginUtil.getUserAppealEvaluateAuth()
        // A null list, an empty list and a list without the entry all hide the link.
        if (null === userAppealEvaluateAuth || userAppealEvaluateAuth.isEmpty() || !userAppealEvaluateAuth.contains("修改评价")) {
            mView.findViewById<TextView>(R.id.tvModifyEvaluate).visibility = View.GONE
        } else {
            mView.findViewById<TextView>(R.id.tvModifyEvaluate).visibility = View.VISIBLE
        }

        // The click handler is replaced on every setView call, so a click always reports the
        // latest appeal; if no listener is set, the click does nothing.
        mView.findViewById<TextView>(R.id.tvModifyEvaluate).setOnClickListener {
            listener?.onModifyEvaluate(appealInfo)
        }
    }
}
