/*
 * Groups a department name with its users and a selected flag, which is plain mutable state held
 * on the item.
 */
package com.solrotra.commonlibrary.domain;

import java.util.List;

/**
 * 部门及其人员
 */
public class DepartUser {

    private String departName;
    private List<User> userList;
    private boolean selected;

    public String getDepartName() {
        return departName;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    public List<User> getUserList() {
        return userList;
    }

    public void setUserList(List<User> userList) {
        this.userList = userList;
    }

    /**
     * The getter is named getSelected, not isSelected, despite the boolean type.
     */
    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
