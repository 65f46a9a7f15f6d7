/*
 * Login reply holding the token, a UserInfo object, the post name and the user's departments.
 * departs is a list of Depart, whose id and name are never null; the list itself stays null until
 * set.
 */
package com.solrotra.commonlibrary.domain;

import java.util.List;

/**
 * 登录返回：token、用户信息、职务与所在部门
 */
public class LoginResult {

    private String token;
    private UserInfo userInfo;
    private String postName;
    private List<Depart> departs;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public List<Depart> getDeparts() {
        return departs;
    }

    public void setDeparts(List<Depart> departs) {
        this.departs = departs;
    }

}
