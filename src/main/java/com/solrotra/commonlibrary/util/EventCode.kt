/*
 * Codes posted through EventBus; UpdateUtil posts REQUEST_PACKAGE_INSTALL. Entries carry no
 * fields, so only their name and ordinal identify them.
 */
package com.solrotra.commonlibrary.util

/**
 * EventBus 事件码，见 MessageEvent.code
 */
enum class EventCode {
    UPDATE_APP,
    TO_APP_MARKET,
    KILL_APP,
    REQUEST_PACKAGE_INSTALL,
    LOGIN_STATUS_CHANGE,
    LOGIN_SUCCESS,
    LOGIN_BUTTON,
    TO_LOGIN_PAGE,
    USER_AUTH_UPDATE,
    USER_INFO_CHANGE,
    TO_LIUYAN_FRAGMENT,
    LIUYAN_FRAGMENT_FLAG,
    LEADER_APPEAL_COMMAND_NOTICE
}
