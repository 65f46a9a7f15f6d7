package routing.ext

import android.app.Activity

import app.route.fallback.g_2

/**
 * GjtActivity的路由跳转使用
 * Activity跳转工具类
 * */
fun Activity.toKRouter(path: String) {
    g_2.a.a("krouter/gjt/GjtActivity")
        .t<Any>()
}

/**
 * Activity跳转工具类
 * */
fun Activity.toKRouterWithStrParams(path: String, parmas: Map<String, String>) {
    val router = g_2.a.a("krouter/gjt/GjtActivity")
    for ((key, value) in parmas) {
        router.a(key, value)
    }
    router.t<Any>()
}

/**
 * Activity跳转工具类
 * */
fun Activity.toKRouterWithAnyParams(path: String, parmas: Map<String, Any>) {
    val router = g_2.a.a("krouter/gjt/GjtActivity")
    for ((key, value) in parmas) {
        router.a(key, value)
    }
    router.t<Any>()
}
