package app.config

import androidx.fragment.app.Fragment
import com.solrotra.glhtcs.MainActivity
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Property reference to the activity's mFragmentList, bound to one activity instance; get and set
 * go through the activity's static accessors, so the receiver must be a MainActivity.
 */
class MainFragmentListProperty(activity: MainActivity) : MutablePropertyReference0(activity) {
    override fun get(): Any? {
        return MainActivity.getFragmentList(receiver as MainActivity)
    }

    override fun set(value: Any?) {
        // The value must be a MutableList of Fragment, or the cast throws ClassCastException.
        MainActivity.setFragmentList(receiver as MainActivity, value as MutableList<out Fragment>)
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(MainActivity::class.java)
    }

    override fun getSignature(): String {
        return "getMFragmentList()Ljava/util/List;"
    }

    override val name: String
        get() = "mFragmentList"

}
