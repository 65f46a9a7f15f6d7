/*
 * Holds one voter message as plain String fields plus a list of SubFile attachments, and makes it
 * Parcelable so it can travel in an Intent or Bundle. writeToParcel and the Parcel constructor
 * move the fields in one fixed order, and CREATOR is what the platform calls to rebuild an
 * instance from that stream. The two sides must stay in step, or every field after the first
 * mismatch is read into the wrong slot.
 */
package com.solrotra.commonlibrary.domain;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * 选民留言
 */
public class VoterMessage implements Parcelable {

    private String id;
    private String userName;
    private String phone;
    private String dingtalkNum;
    private String mail;
    private String deptName;
    private String title;
    private String content;
    private String toUserName;
    private String createTime;
    /**
     * May be null; the parcel round trip keeps a null list null, and it relies on SubFile exposing
     * its own CREATOR.
     */
    private List<SubFile> subFiles;

    public VoterMessage() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDingtalkNum() {
        return dingtalkNum;
    }

    public void setDingtalkNum(String dingtalkNum) {
        this.dingtalkNum = dingtalkNum;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public List<SubFile> getSubFiles() {
        return subFiles;
    }

    public void setSubFiles(List<SubFile> subFiles) {
        this.subFiles = subFiles;
    }

    /**
     * Reads in exactly the order writeToParcel writes: ten strings, then the typed list. A new
     * field must be added at the same position in both methods.
     */
    protected VoterMessage(Parcel in) {
        id = in.readString();
        userName = in.readString();
        phone = in.readString();
        dingtalkNum = in.readString();
        mail = in.readString();
        deptName = in.readString();
        title = in.readString();
        content = in.readString();
        toUserName = in.readString();
        createTime = in.readString();
        subFiles = in.createTypedArrayList(SubFile.CREATOR);
    }

    /**
     * The order of these writes is the wire format the Parcel constructor depends on; flags are
     * not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(userName);
        dest.writeString(phone);
        dest.writeString(dingtalkNum);
        dest.writeString(mail);
        dest.writeString(deptName);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(toUserName);
        dest.writeString(createTime);
        dest.writeTypedList(subFiles);
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay public, static and named CREATOR for Parcel to find it; newArray only allocates an
     * empty array of the requested size.
     */
    public static final Creator<VoterMessage> CREATOR = new Creator<VoterMessage>() {
        @Override
        public VoterMessage createFromParcel(Parcel in) {
            return new VoterMessage(in);
        }

        @Override
        public VoterMessage[] newArray(int size) {
            return new VoterMessage[size];
        }
    };
}
