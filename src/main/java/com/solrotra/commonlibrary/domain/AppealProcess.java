/*
 * Describes one step in an appeal's handling: status and type codes, whether the handler agreed,
 * who handled it and who is next, and the current, next and previous department names. It also
 * holds the opinion and feedback texts, the start time, and who the step was pushed to. The nested
 * Person type is shared by the handler, next-handler and push-recipient fields. All values are
 * plain fields with getters and setters, so a step holds only what was filled in.
 */
package com.solrotra.commonlibrary.domain;

import java.util.List;

/**
 * 诉求流程节点
 */
public class AppealProcess {

    /**
     * The three codes are primitive ints, so a missing value reads as 0 and cannot be told apart
     * from a real 0.
     */
    private int status;
    private int processType;
    private int handleType;
    /**
     * Boxed Integer, unlike the codes above, so null stays distinct from any numeric answer.
     */
    private Integer whetherAgree;
    private Person handler;
    private Person nextHandler;
    private String deptName;
    private String nextDeptName;
    private String prevDeptName;
    private String opinion;
    private String feedback;
    /**
     * Push target departments come as one String, while the pushed people are a list of Person
     * below.
     */
    private String pushDeptNames;
    /**
     * Time is kept as text, and nothing here parses it.
     */
    private String startTime;
    private List<Person> pushRecipients;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProcessType() {
        return processType;
    }

    public void setProcessType(int processType) {
        this.processType = processType;
    }

    public int getHandleType() {
        return handleType;
    }

    public void setHandleType(int handleType) {
        this.handleType = handleType;
    }

    public Integer getWhetherAgree() {
        return whetherAgree;
    }

    public void setWhetherAgree(Integer whetherAgree) {
        this.whetherAgree = whetherAgree;
    }

    public Person getHandler() {
        return handler;
    }

    public void setHandler(Person handler) {
        this.handler = handler;
    }

    public Person getNextHandler() {
        return nextHandler;
    }

    public void setNextHandler(Person nextHandler) {
        this.nextHandler = nextHandler;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getNextDeptName() {
        return nextDeptName;
    }

    public void setNextDeptName(String nextDeptName) {
        this.nextDeptName = nextDeptName;
    }

    public String getPrevDeptName() {
        return prevDeptName;
    }

    public void setPrevDeptName(String prevDeptName) {
        this.prevDeptName = prevDeptName;
    }

    public String getOpinion() {
        return opinion;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getPushDeptNames() {
        return pushDeptNames;
    }

    public void setPushDeptNames(String pushDeptNames) {
        this.pushDeptNames = pushDeptNames;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public List<Person> getPushRecipients() {
        return pushRecipients;
    }

    public void setPushRecipients(List<Person> pushRecipients) {
        this.pushRecipients = pushRecipients;
    }


    /**
     * 流程中的人员：处理人、下一处理人、推送对象
     */
    public static class Person {

        /**
         * Each Person holds only an id, a display name and a department name, all Strings that
         * stay null until set.
         */
        private String userId;
        private String realName;
        private String dept;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getRealName() {
            return realName;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }

        public String getDept() {
            return dept;
        }

        public void setDept(String dept) {
            this.dept = dept;
        }
    }

}
