/*
 * Maps each status name to an int code, read either through the public code field or through
 * getCode.
 */
package com.solrotra.commonlibrary.util;

public enum  HTTPStatusEnum {
    SUCCESS(200),
    UNAUTHORISED(40301);

    public int code;
    HTTPStatusEnum(int code){
        this.code=code;
    }
    public int getCode() {
        return this.code;
    }

}
