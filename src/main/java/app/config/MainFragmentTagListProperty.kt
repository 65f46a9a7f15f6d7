package app.config

import com.solrotra.glhtcs.MainActivity
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Bound property reference to mFragmentTagList on one MainActivity; reads and writes use the
 * activity's static accessors.
 */
class MainFragmentTagListProperty(activity: MainActivity) : MutablePropertyReference0(activity) {
    override fun get(): Any? {
        return MainActivity.getFragmentTagList(receiver as MainActivity)
    }

    override fun set(value: Any?) {
        // The value must be a MutableList of nullable strings, or the cast throws.
        MainActivity.setFragmentTagList(receiver as MainActivity, value as MutableList<String?>)
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(MainActivity::class.java)
    }

    override fun getSignature(): String {
        return "getMFragmentTagList()Ljava/util/List;"
    }

    override val name: String
        get() = "mFragmentTagList"

}
