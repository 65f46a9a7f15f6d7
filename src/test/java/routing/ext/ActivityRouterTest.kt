/*
 * Checks the Router extension functions on Activity under Robolectric. Routes are registered
 * directly in Router.routes, and each started Intent is read back from the shadow application. A
 * path with no route must start nothing and log to the "Router" tag.
 */
package routing.ext

import android.app.Activity
import app.route.fallback.Router
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import routing.RouterPath

@RunWith(RobolectricTestRunner::class)
class ActivityRouterTest {

    class GjtActivity : Activity()
    class SalaryActivity : Activity()

    @Test
    fun startsTheActivityOfTheGivenPathWithItsParamsAndLogsAnUnknownPath() {
        Router.routes[RouterPath.gjtActivityPath] = GjtActivity::class.java
        Router.routes[RouterPath.salaryActivityPath] = SalaryActivity::class.java
        val app = shadowOf(RuntimeEnvironment.getApplication())

        Activity().toKRouterWithAnyParams(RouterPath.salaryActivityPath, mapOf("month" to 6, "name" to "张三"))
        /**
         * nextStartedActivity removes the Intent it returns, so each check sees only the latest
         * start, and the null check below means no new start happened.
         */
        val salary = app.nextStartedActivity
        assertEquals(SalaryActivity::class.java.name, salary.component!!.className)
        /**
         * toKRouterWithAnyParams keeps the value's Int type, so it is read back with getIntExtra.
         */
        assertEquals(6, salary.getIntExtra("month", 0))
        assertEquals("张三", salary.getStringExtra("name"))

        Activity().toKRouterWithStrParams(RouterPath.gjtActivityPath, mapOf("id" to "7"))
        val gjt = app.nextStartedActivity
        assertEquals(GjtActivity::class.java.name, gjt.component!!.className)
        assertEquals("7", gjt.getStringExtra("id"))

        Activity().toKRouter(RouterPath.gjtBindCardActivityPath)
        assertNull(app.nextStartedActivity)
        assertEquals("Unknown route : krouter/GjtBindCardActivity", ShadowLog.getLogsForTag("Router").last().msg)
    }
}
