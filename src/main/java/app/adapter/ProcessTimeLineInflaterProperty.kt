package app.adapter

import android.view.LayoutInflater
import com.solrotra.glhtcs.companyAppeal.ProcessTimeLineAdapter
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Property reference bound to one ProcessTimeLineAdapter's mLayoutInflater, read and written
 * through the adapter's static accessors.
 */
class ProcessTimeLineInflaterProperty(adapter: ProcessTimeLineAdapter) : MutablePropertyReference0(adapter) {
    override fun get(): Any? {
        return ProcessTimeLineAdapter.getLayoutInflater(receiver as ProcessTimeLineAdapter)
    }

    override fun set(value: Any?) {
        // The value must be a LayoutInflater; null or another type fails the cast.
        ProcessTimeLineAdapter.setLayoutInflater(receiver as ProcessTimeLineAdapter, value as LayoutInflater)
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ProcessTimeLineAdapter::class.java)
    }

    override fun getSignature(): String {
        return "getMLayoutInflater()Landroid/view/LayoutInflater;"
    }

    override val name: String
        get() = "mLayoutInflater"

}
