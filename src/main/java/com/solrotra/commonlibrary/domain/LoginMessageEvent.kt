package com.solrotra.commonlibrary.domain

import com.solrotra.commonlibrary.util.EventCode

/**
 * 登录页输入变化事件：按钮是否可用与登录参数
 */
class LoginMessageEvent(val code: EventCode, val isEnable: Boolean, val data: Any)
