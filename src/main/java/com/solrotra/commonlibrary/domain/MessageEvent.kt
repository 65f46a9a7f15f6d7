package com.solrotra.commonlibrary.domain

import com.solrotra.commonlibrary.util.EventCode

/**
 * EventBus 消息
 */
class MessageEvent(val code: EventCode, val msg: String, val data: Any?)
