/*
 * One day's data point: the date as text and an int count that reads 0 when unset.
 */
package com.solrotra.commonlibrary.domain;

/**
 * 统计明细：日期（yyyy-MM-dd）与数量
 */
public class Table {

    private String date;
    private int value;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

}
