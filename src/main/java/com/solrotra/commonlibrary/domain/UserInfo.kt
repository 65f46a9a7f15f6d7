/*
 * Four nullable String properties, each null until a caller assigns it.
 */
package com.solrotra.commonlibrary.domain

/**
 * 登录用户信息
 */
class UserInfo {
    var id: String? = null
    var username: String? = null
    var avatar: String? = null
    var postName: String? = null
}
