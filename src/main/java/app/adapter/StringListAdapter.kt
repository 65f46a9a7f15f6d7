/*
 * Feeds a nullable, mutable list of strings to a wheel picker as its item source.
 */
package app.adapter

import com.contrarywind.adapter.WheelAdapter

class StringListAdapter(var items : MutableList<String>?) : WheelAdapter<String> {
    override fun indexOf(str: String): Int {
        return items!!.indexOf(str)
    }

    override fun getItemsCount(): Int {
        // A null or empty list reports zero items, so the wheel shows nothing.
        return if(items == null || items!!.isEmpty()){
            0
        }else{
            items!!.size
        }
    }

    /**
     * Requires items to be set, and i must lie within 0 until the item count.
     */
    override fun getItem(i: Int): String {
        return items!![i]
    }
}
