/*
 * Activity extensions that build a route for a path, optionally attach each map entry as a
 * parameter through with, and then fire it with request.
 */
package routing.ext

import android.app.Activity

import app.route.fallback.Router

/**
 * GjtActivity的路由跳转使用
 * Activity跳转工具类
 * */
fun Activity.toKRouter(path: String) {
    Router.create(path)
        .request<Any>()
}

/**
 * Activity跳转工具类
 * */
fun Activity.toKRouterWithStrParams(path: String, params: Map<String, String>) {
    // With an empty map this acts like toKRouter. Entries are attached in the map's iteration
    // order.
    val router = Router.create(path)
    for ((key, value) in params) {
        router.with(key, value)
    }
    router.request<Any>()
}

/**
 * Activity跳转工具类
 * */
fun Activity.toKRouterWithAnyParams(path: String, params: Map<String, Any>) {
    val router = Router.create(path)
    for ((key, value) in params) {
        router.with(key, value)
    }
    router.request<Any>()
}
