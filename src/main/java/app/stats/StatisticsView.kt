/*
 * View contract that receives a Statistics object to show.
 */
package app.stats

import com.solrotra.commonlibrary.domain.Statistics

interface StatisticsView {
    fun setView(statistics: Statistics)
}
