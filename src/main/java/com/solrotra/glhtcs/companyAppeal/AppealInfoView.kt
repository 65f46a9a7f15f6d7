/*
 * Inflates the appeal info layout into itself and fills its text fields from one CompanyAppeal,
 * showing "-" for any value that is null.
 */
package com.solrotra.glhtcs.companyAppeal

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.solrotra.commonlibrary.domain.CompanyAppeal
import com.solrotra.glhtcs.R
import kotlinx.android.synthetic.main.layout_appeal_info_view.view.*

class AppealInfoView(context: Context) : LinearLayout(context) {
    private lateinit var mView: View

    init{
        mView = View.inflate(context, R.layout.layout_appeal_info_view, this)
    }

    fun setView(appealInfo: CompanyAppeal) {
        mView.tvCompanyName.text = appealInfo.companyName ?: "-"
        mView.tvSubmitName.text = appealInfo.userName ?: "-"
        mView.tvAppealType.text = appealInfo.appealType_dictText ?: "-"
        mView.tvAppealTitle.text = appealInfo.appealTitle ?: "-"
        mView.tvAppealContent.text = appealInfo.appealContent ?: "-"
        // The submit time prefers createTime and falls back to startTime; when both are null the
        // label shows "-".
        val createTime = if (appealInfo.createTime != null) appealInfo.createTime else appealInfo.startTime
        mView.tvSubmitTime.text = createTime ?: "-"
        mView.tvTimeLimit.text =appealInfo.endTime ?: "-"
    }

}
