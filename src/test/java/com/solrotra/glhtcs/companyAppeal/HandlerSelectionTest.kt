/*
 * Exercises the handler selection pieces of the appeal flow on a plain FragmentActivity host, with
 * no backend involved. SelectHandlerTypeDialog is shown, its wheel read and dragged, and its
 * confirm button pressed. This checks which handler types the turning right saved through
 * LoginUtil lets through and what the callback receives. The department adapters are bound row by
 * row through row(), and nested user lists are reached through each row's userRecyclerView.
 * SelectValueView is checked for showing a value and reporting it when cleared.
 */
package com.solrotra.glhtcs.companyAppeal

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ResultCallback
import com.contrarywind.view.WheelView
import com.solrotra.commonlibrary.domain.DepartUser
import com.solrotra.commonlibrary.domain.DictItem
import com.solrotra.commonlibrary.domain.User
import com.solrotra.commonlibrary.util.LoginUtil
import com.solrotra.glhtcs.R
import com.solrotra.glhtcs.companyAppeal.AppealSteps.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HandlerSelectionTest {

    /**
     * Built per test instance, so each test gets its own host activity for dialogs, adapters and
     * views; close destroys it.
     */
    private val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()

    @After
    fun close() {
        host.pause().stop().destroy()
        LoginUtil.loginOut()
    }

    /**
     * Text and title are set to the same string, so either one the dialog reads matches.
     */
    private fun item(text: String) = DictItem().apply { this.text = text; title = text }
    private fun user(name: String) = User().apply { realname = name }
    private fun depart(name: String, vararg users: User) = DepartUser().apply { departName = name; userList = users.toMutableList() }

    /** Binds row i of the adapter into a new row view, as the RecyclerView would. */
    @Suppress("UNCHECKED_CAST")
    private fun row(adapter: RecyclerView.Adapter<*>, i: Int): View {
        // The cast lets createViewHolder and bindViewHolder take a plain ViewHolder. A new
        // RecyclerView with a LinearLayoutManager serves as the parent the row is inflated
        // against.
        val rows = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return rows.createViewHolder(RecyclerView(host.get()).apply { layoutManager = LinearLayoutManager(context) }, rows.getItemViewType(i)).also { rows.bindViewHolder(it, i) }.itemView
    }

    private fun handlerTypes(turning: List<String>): Pair<List<String>, DictItem?> {
        // The turning right is saved before the dialog is built, because it decides which of the
        // four offered items the wheel lists.
        LoginUtil.saveUserAppealTurningAuth(userAppealTurningAuth = turning.toMutableList())
        var chosen: DictItem? = null
        // The callback keeps whatever the dialog hands back on confirm; it stays null if nothing
        // comes back.
        val dialog = SelectHandlerTypeDialog(object : ResultCallback<DictItem> {
            override fun onResult(result: DictItem?) {
                chosen = result
            }
        }, mutableListOf(item("答复"), item("驳回"), item("追加批示"), item("流转")))
        dialog.show(host.get().supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        val wheel = dialog.requireView().findViewById<WheelView>(R.id.wheelView)
        // Reads the items the wheel offers, in order, through its adapter.
        val names = (0 until wheel.adapter.itemsCount).map { wheel.adapter.getItem(it).toString() }
        // 向上拨一格
        val now = SystemClock.uptimeMillis()
        // The down at y 200 and the move to 160 drag the wheel 40 px upward. The test expects this
        // to select the second listed item.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 200f, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10f, 160f, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10f, 160f, 0))
        dialog.requireView().findViewById<TextView>(R.id.tvSure).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Confirming dismisses the dialog once the looper has run.
        assertFalse(dialog.isAdded)
        return names to chosen
    }

    @Test
    fun handlerTypeWheelOffersRejectOnlyWithTheTurningRightAndHandsBackTheChoice() {
        // Without the right, the four items shrink to 答复 and 流转; with 驳回 granted, 驳回 stays as
        // well. Either way the drag picks the second entry.
        assertEquals(listOf("答复", "流转") to "流转", handlerTypes(emptyList()).let { it.first to it.second?.title })
        assertEquals(listOf("答复", "驳回", "流转") to "驳回", handlerTypes(listOf("驳回")).let { it.first to it.second?.title })
    }

    @Test
    fun departmentListsShowTheirUsersAndReportClicks() {
        val zhang = user("张丽")
        val economy = depart("经济发展局", zhang)
        // This department has no users and starts selected.
        val business = depart("营商环境办公室").apply { selected = true }

        val single = SelectHandlerDepartAdapter(mutableListOf(economy, business))
        var picked: DepartUser? = null
        single.listener = object : SelectHandlerDepartAdapter.OnItemClickListener {
            override fun onItemClick(departUser: DepartUser) {
                picked = departUser
            }
        }
        val first = row(single, 0)
        // The first row nests a user list holding the one user 张丽.
        assertEquals(1, first.findViewById<RecyclerView>(R.id.userRecyclerView).adapter!!.itemCount)
        assertEquals(listOf("张丽"), texts(row(first.findViewById<RecyclerView>(R.id.userRecyclerView).adapter!!, 0)))
        val second = row(single, 1)
        // A department without users hides its user list, and its selected flag shows on llDepart.
        assertEquals(View.GONE, second.findViewById<View>(R.id.userRecyclerView).visibility)
        assertEquals(true, second.findViewById<LinearLayout>(R.id.llDepart).isSelected)
        second.findViewById<View>(R.id.llDepart).performClick()
        // The single-choice adapter passes back the very DepartUser it was given.
        assertSame(business, picked)

        val multi = SelectCopyToDepartAdapter(mutableListOf(economy, business))
        val toggled = mutableListOf<Pair<String?, Boolean>>()
        multi.listener = object : SelectCopyToDepartAdapter.OnItemClickListener {
            override fun onItemClick(departUser: DepartUser, selected: Boolean) {
                toggled += departUser.departName to selected
            }
        }
        // Each click reports the flipped state: economy goes from unselected to true, business
        // from selected to false.
        row(multi, 0).findViewById<View>(R.id.llDepart).performClick()
        row(multi, 1).findViewById<View>(R.id.llDepart).performClick()
        assertEquals(listOf("经济发展局" to true, "营商环境办公室" to false), toggled)

        var leader: User? = null
        // Both leader adapters take the user click listener in the constructor; a click on a row
        // of the nested user list reports that User.
        val audit = SelectAuditLeaderAdapter(mutableListOf(economy), object : SelectAuditLeaderUserAdapter.OnItemClickListener {
            override fun onItemClick(user: User) {
                leader = user
            }
        })
        val auditUsers = row(audit, 0).findViewById<RecyclerView>(R.id.userRecyclerView).adapter!!
        row(auditUsers, 0).performClick()
        assertSame(zhang, leader)

        // Reset so that only the push adapter's click can set it again.
        leader = null
        val push = SelectPushLeaderAdapter(listOf(economy), object : SelectPushLeaderUserAdapter.OnItemClickListener {
            override fun onItemClick(user: User) {
                leader = user
            }
        })
        row(row(push, 0).findViewById<RecyclerView>(R.id.userRecyclerView).adapter!!, 0).performClick()
        assertSame(zhang, leader)
    }

    @Test
    fun selectedValueShowsTheChoiceAndClearsIt() {
        val view = SelectValueView<DepartUser>(host.get())
        val cleared = mutableListOf<DepartUser>()
        view.setOnValueCleanListener(object : SelectValueView.OnValueCleanListener<DepartUser> {
            override fun onValueClean(value: DepartUser) {
                cleared += value
            }
        })
        // Clearing before any value is set reports nothing.
        view.findViewById<ImageView>(R.id.ivClean).performClick()
        assertEquals(0, cleared.size)
        val economy = depart("经济发展局")
        view.setValue(economy)
        assertEquals("经济发展局", view.findViewById<TextView>(R.id.tvSelectValue).text.toString())
        // Once a value is set, the clean icon reports that same department.
        view.findViewById<ImageView>(R.id.ivClean).performClick()
        assertEquals(listOf(economy), cleared)
    }
}
