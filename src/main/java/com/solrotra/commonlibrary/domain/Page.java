/*
 * One page of results of type T plus the overall total as an int, which reads 0 if unset; records
 * stays null until set.
 */
package com.solrotra.commonlibrary.domain;

import java.util.List;

/**
 * 分页数据：当前页记录与总条数
 */
public class Page<T> {

    private List<T> records;
    private int total;

    public List<T> getRecords() {
        return records;
    }

    public void setRecords(List<T> records) {
        this.records = records;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

}
