/*
 * Pairs each empty or error state of a view with a message and an image resource, and maps network
 * status codes from Constants onto these states.
 */
package com.solrotra.commonlibrary.util

import com.solrotra.commonlibrary.R

/**
 * Description: view 状态枚举类 ，无数据，网络异常等
 */

enum class ViewStatusEnum(
        val msg: String,
        val resId: Int) {

    NO_DATA("暂无内容",R.mipmap.img_zwnr), NO_NETWORK("网络异常，请检查网络后重试",R.mipmap.ico_error_wlyc), NO_FAIL("数据加载失败",R.mipmap.ico_error_jzsb),
    NO_404("抱歉，您访问的页面不存在",R.mipmap.ico_error_404),NO_500("无法连接到服务器，请稍后重试",R.mipmap.ico_error_500),NO_PERMISSION("没有访问权限",R.mipmap.ico_error_fwqx),
    /**
     * getViewStatus never returns VIEW_STATUS, which has an empty message and resource value 1.
     */
    VIEW_STATUS("",1);

    /**
     * Codes are compared in order against six Constants values, and any unmatched code falls back
     * to NO_DATA. The result does not depend on which constant the method is called on.
     */
    fun getViewStatus(code: Int): ViewStatusEnum {
        return if (code == Constants.NET_NO_DATA) {
            NO_DATA
        } else if(code == Constants.NET_NO_NETWORK){
            NO_NETWORK
        }else if(code == Constants.NET_NO_FAIL){
            NO_FAIL
        }else if(code == Constants.NET_NO_404){
            NO_404
        }else if(code == Constants.NET_NO_500){
            NO_500
        }else if(code == Constants.NET_NO_PERMISSION){
            NO_PERMISSION
        }else{
            NO_DATA
        }
    }

}
