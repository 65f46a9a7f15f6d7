/*
 * Checks that StatDispatcher hands each dispatched PatchStat to the current listener and drops
 * stats once the listener is cleared. It also checks that status codes map to their texts, with
 * fallbacks for undefined codes.
 */
package app.patch

import app.patch.status.PatchStatusMessages
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PatchStatTest {

    @Test
    fun dispatcherHandsTheStatToTheRegisteredCallback() {
        val got = ArrayList<PatchStat>()
        StatDispatcher.setListener { got.add(it) }
        val stat = PatchStat(2).apply { cost = 15 }
        StatDispatcher.dispatch(stat)
        StatDispatcher.setListener(null)
        // Dispatched after setListener(null), so it must not reach got; the list holds only the
        // first stat.
        StatDispatcher.dispatch(PatchStat(3))

        assertEquals(listOf(stat), got)
        assertEquals("path=2,cost=15", got[0].toSummary())
    }

    @Test
    fun describesStatusCodes() {
        assertEquals("加载阶段, 成功", PatchStatusMessages.describeStatus(1))
        assertEquals("查询阶段, 补丁下载成功", PatchStatusMessages.describeStatus(9))
        assertEquals("CODE_LOAD_FIND_CLASS", PatchStatusMessages.describeStatus(82))
        assertEquals("未定义异常", PatchStatusMessages.describeStatus(101))
        assertTrue(PatchStatusMessages.describeStatus(5).startsWith("未知异常"))
    }
}
