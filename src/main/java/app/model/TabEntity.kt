/*
 * Supplies one tab for a tab-layout widget: its title, a numeric type and fixed filter-tag icons.
 */
package app.model

import com.solrotra.glhtcs.R
import com.flyco.tablayout.listener.CustomTabEntity

data class TabEntity(
    var title: String, var type: Int = 0
) : CustomTabEntity {
   override fun getTabTitle(): String = title
   /**
    * Every tab uses the same selected and unselected icons, whatever its type.
    */
   override fun getTabSelectedIcon(): Int = R.mipmap.ic_filter_tag_selected
   override fun getTabUnselectedIcon(): Int = R.mipmap.ic_filter_tag_unselected
   override fun toString(): String = "MyTabEntity(title=$title, type=$type)"
}
