/*
 * Generic wrapper for an API reply, where result carries the payload typed by T. success and code
 * are primitives, so they read false and 0 when unset.
 */
package com.solrotra.commonlibrary.domain;

/**
 * 接口统一返回：success、code、message 与数据 result
 */
public class Entity<T> {

    private boolean success;
    private int code;
    private String message;
    private T result;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

}
