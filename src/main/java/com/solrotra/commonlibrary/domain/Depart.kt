/*
 * Department entry whose id and name are non-null Strings that start empty.
 */
package com.solrotra.commonlibrary.domain

/**
 * 用户所在部门
 */
class Depart {
    var id: String = ""
    var departName: String = ""
}
