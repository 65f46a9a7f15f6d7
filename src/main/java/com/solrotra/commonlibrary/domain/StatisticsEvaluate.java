/*
 * Three satisfaction counts kept under their short field names; each is an int, so a missing count
 * reads 0 rather than null.
 */
package com.solrotra.commonlibrary.domain;

/**
 * 满意度统计：非常满意、满意、不满意
 */
public class StatisticsEvaluate {

    private int fcmy;
    private int my;
    private int bmy;

    public int getFcmy() {
        return fcmy;
    }

    public void setFcmy(int fcmy) {
        this.fcmy = fcmy;
    }

    public int getMy() {
        return my;
    }

    public void setMy(int my) {
        this.my = my;
    }

    public int getBmy() {
        return bmy;
    }

    public void setBmy(int bmy) {
        this.bmy = bmy;
    }

}
