/*
 * Pairs two Statistics results, enterprise and product, into one object so both can be handled
 * together.
 */
package com.solrotra.commonlibrary.domain;

/**
 * 企业注册与产品发布趋势的合并结果
 */
public class StatisticsZip {

    private Statistics enterpriseStatistics;
    private Statistics productStatistics;

    /**
     * The empty constructor leaves both null; the two-argument one sets both at once.
     */
    public StatisticsZip() {
    }

    /**
     * Either argument may be null; it is stored as given.
     */
    public StatisticsZip(Statistics enterpriseStatistics, Statistics productStatistics) {
        this.enterpriseStatistics = enterpriseStatistics;
        this.productStatistics = productStatistics;
    }

    public Statistics getEnterpriseStatistics() {
        return enterpriseStatistics;
    }

    public void setEnterpriseStatistics(Statistics enterpriseStatistics) {
        this.enterpriseStatistics = enterpriseStatistics;
    }

    public Statistics getProductStatistics() {
        return productStatistics;
    }

    public void setProductStatistics(Statistics productStatistics) {
        this.productStatistics = productStatistics;
    }

}
