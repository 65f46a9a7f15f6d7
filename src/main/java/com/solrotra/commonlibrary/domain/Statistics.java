/*
 * Trend figures with a day-by-day Table list. average and total are boxed Doubles that can be
 * null. The two huanbi values are primitive doubles that read 0.0 when unset, so an absent ratio
 * looks the same as no change.
 */
package com.solrotra.commonlibrary.domain;

import java.util.List;

/**
 * 统计：总数、日均、周环比、日环比与按日明细
 */
public class Statistics {

    private Double average;
    private Double total;
    private double huanbiWeek;
    private double huanbiDay;
    private List<Table> tableList;

    public Double getAverage() {
        return average;
    }

    public void setAverage(Double average) {
        this.average = average;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public double getHuanbiWeek() {
        return huanbiWeek;
    }

    public void setHuanbiWeek(double huanbiWeek) {
        this.huanbiWeek = huanbiWeek;
    }

    public double getHuanbiDay() {
        return huanbiDay;
    }

    public void setHuanbiDay(double huanbiDay) {
        this.huanbiDay = huanbiDay;
    }

    public List<Table> getTableList() {
        return tableList;
    }

    public void setTableList(List<Table> tableList) {
        this.tableList = tableList;
    }

}
