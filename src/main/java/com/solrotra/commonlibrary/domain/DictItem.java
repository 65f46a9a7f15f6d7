/*
 * One dictionary entry with two String fields, text and title, both null until set.
 */
package com.solrotra.commonlibrary.domain;

/**
 * 字典项
 */
public class DictItem {

    private String text;
    private String title;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
