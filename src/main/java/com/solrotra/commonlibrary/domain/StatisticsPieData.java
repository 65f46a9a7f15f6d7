/*
 * One pie slice: a label, an int count, and a percent kept as a String. The percent's formatting
 * is whatever the source supplied, not something computed from value.
 */
package com.solrotra.commonlibrary.domain;

/**
 * 饼图数据：名称、数量与占比
 */
public class StatisticsPieData {

    private String text;
    private int value;
    private String percent;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

}
