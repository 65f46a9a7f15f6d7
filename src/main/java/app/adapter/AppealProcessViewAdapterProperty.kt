package app.adapter

import com.solrotra.glhtcs.companyAppeal.AppealProcessView
import com.solrotra.glhtcs.companyAppeal.ProcessTimeLineAdapter
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Property reference bound to one AppealProcessView's mAdapter; access goes through the view's
 * static accessors.
 */
class AppealProcessViewAdapterProperty(view: AppealProcessView) : MutablePropertyReference0(view) {
    override fun get(): Any? {
        return AppealProcessView.getMAdapter(receiver as AppealProcessView)
    }

    override fun set(value: Any?) {
        // Only a ProcessTimeLineAdapter is accepted; any other value throws on the cast.
        AppealProcessView.setMAdapter(receiver as AppealProcessView, value as ProcessTimeLineAdapter)
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(AppealProcessView::class.java)
    }

    /**
     * The signature describes the getter of mAdapter and must match the owner's member name and
     * return type.
     */
    override fun getSignature(): String {
        return "getMAdapter()Lcom/solrotra/glhtcs/companyAppeal/ProcessTimeLineAdapter;"
    }

    override val name: String
        get() = "mAdapter"

}
