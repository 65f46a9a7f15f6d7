/*
 * Carries a single realname string through a plain getter and setter, with no checks on the value.
 */
package com.solrotra.commonlibrary.domain;

/**
 * 部门人员
 */
public class User {

    private String realname;

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

}
