package app.login.params

import com.solrotra.glhtcs.login.login.LoginActivity
import java.util.HashMap
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Property reference bound to one LoginActivity's mParamsMap; get uses the non-null accessor.
 */
class LoginParamsMapProperty(activity: LoginActivity) : MutablePropertyReference0(activity) {
    override fun get(): Any? {
        return LoginActivity.getNonNullParamsMap(receiver as LoginActivity)
    }

    override fun set(value: Any?) {
        // The value must be a HashMap with nullable keys and values.
        LoginActivity.setParamsMap(receiver as LoginActivity, value as HashMap<String?, Any?>)
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(LoginActivity::class.java)
    }

    override fun getSignature(): String {
        return "getMParamsMap()Ljava/util/HashMap;"
    }

    override val name: String
        get() = "mParamsMap"

}
