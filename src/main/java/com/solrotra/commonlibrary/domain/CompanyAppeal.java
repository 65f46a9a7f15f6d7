/*
 * Holds one company appeal: its id, company and user names, type text, title, content, times,
 * evaluation, status, current step id and its list of handling steps. It is Parcelable, so it can
 * travel in an Intent or Bundle. The Parcel constructor reads fields back in exactly the order
 * writeToParcel writes them. The step list is not written to the Parcel, so a copy rebuilt from
 * one has a null processList.
 */
package com.solrotra.commonlibrary.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 企业诉求
 */
public class CompanyAppeal implements Parcelable {

    /**
     * Strings stay null until set, and writeString accepts null, so nulls survive a Parcel round
     * trip.
     */
    private String id;
    private String companyName;
    private String userName;
    private String appealType_dictText;
    private String appealTitle;
    private String appealContent;
    private String createTime;
    private String startTime;
    private String endTime;
    /**
     * evaluate and appealStatus are primitive ints, so missing values read 0.
     */
    private int evaluate;
    private String evaluateContent;
    private int appealStatus;
    private String currentProcessId;
    private List<AppealProcess> processList;

    /**
     * The public no-argument constructor leaves every field at its default for code that fills it
     * through setters.
     */
    public CompanyAppeal() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAppealType_dictText() {
        return appealType_dictText;
    }

    public void setAppealType_dictText(String appealType_dictText) {
        this.appealType_dictText = appealType_dictText;
    }

    public String getAppealTitle() {
        return appealTitle;
    }

    public void setAppealTitle(String appealTitle) {
        this.appealTitle = appealTitle;
    }

    public String getAppealContent() {
        return appealContent;
    }

    public void setAppealContent(String appealContent) {
        this.appealContent = appealContent;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getEvaluate() {
        return evaluate;
    }

    public void setEvaluate(int evaluate) {
        this.evaluate = evaluate;
    }

    public String getEvaluateContent() {
        return evaluateContent;
    }

    public void setEvaluateContent(String evaluateContent) {
        this.evaluateContent = evaluateContent;
    }

    public int getAppealStatus() {
        return appealStatus;
    }

    public void setAppealStatus(int appealStatus) {
        this.appealStatus = appealStatus;
    }

    public String getCurrentProcessId() {
        return currentProcessId;
    }

    public void setCurrentProcessId(String currentProcessId) {
        this.currentProcessId = currentProcessId;
    }

    public List<AppealProcess> getProcessList() {
        return processList;
    }

    public void setProcessList(List<AppealProcess> processList) {
        this.processList = processList;
    }

    /**
     * Protected, so code outside the package rebuilds instances through CREATOR.
     */
    protected CompanyAppeal(Parcel in) {
        id = in.readString();
        companyName = in.readString();
        userName = in.readString();
        appealType_dictText = in.readString();
        appealTitle = in.readString();
        appealContent = in.readString();
        createTime = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        evaluate = in.readInt();
        evaluateContent = in.readString();
        appealStatus = in.readInt();
        // Reading stops at currentProcessId. A new field has to be added to both this constructor
        // and writeToParcel at the same position, or every later read shifts.
        currentProcessId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in this order: nine Strings, the evaluate int, evaluateContent, the appealStatus
        // int, then currentProcessId; flags is not used.
        dest.writeString(id);
        dest.writeString(companyName);
        dest.writeString(userName);
        dest.writeString(appealType_dictText);
        dest.writeString(appealTitle);
        dest.writeString(appealContent);
        dest.writeString(createTime);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeInt(evaluate);
        dest.writeString(evaluateContent);
        dest.writeInt(appealStatus);
        dest.writeString(currentProcessId);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flag is 0.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name to unparcel the class; newArray sizes
     * typed arrays for Parcel array reads.
     */
    public static final Creator<CompanyAppeal> CREATOR = new Creator<CompanyAppeal>() {
        @Override
        public CompanyAppeal createFromParcel(Parcel in) {
            return new CompanyAppeal(in);
        }

        @Override
        public CompanyAppeal[] newArray(int size) {
            return new CompanyAppeal[size];
        }
    };
}
