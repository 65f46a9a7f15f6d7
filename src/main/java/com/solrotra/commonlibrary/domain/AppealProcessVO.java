/*
 * Payload for submitting a decision on an appeal step: which appeal, which node, the opinion text
 * and the agree value.
 */
package com.solrotra.commonlibrary.domain;

/**
 * 诉求流程处理提交内容
 */
public class AppealProcessVO {

    private String appealId;
    private String currentNode;
    private String opinion;
    /**
     * Primitive int, unlike the Integer in AppealProcess, so it can't be null and reads 0 if never
     * set.
     */
    private int whetherAgree;

    public String getAppealId() {
        return appealId;
    }

    public void setAppealId(String appealId) {
        this.appealId = appealId;
    }

    public String getCurrentNode() {
        return currentNode;
    }

    public void setCurrentNode(String currentNode) {
        this.currentNode = currentNode;
    }

    public String getOpinion() {
        return opinion;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    public int getWhetherAgree() {
        return whetherAgree;
    }

    public void setWhetherAgree(int whetherAgree) {
        this.whetherAgree = whetherAgree;
    }

}
