/*
 * Holds one personal message with its id, title, time, detail, content, read flag and optional web
 * address. It is Parcelable so it can be passed between screens. The Parcel constructor reads
 * fields back in the exact order writeToParcel writes them.
 */
package com.solrotra.commonlibrary.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 个人消息
 */
public class PersonalMessage implements Parcelable {

    private String id;
    private String title;
    private String createTime;
    private String detail;
    private String content;
    /**
     * Primitive int, so it reads 0 when never set.
     */
    private int readFlag;
    /**
     * 网页消息的地址；为空时按 markdown 详情显示
     */
    private String url;

    /**
     * No-argument constructor that leaves fields at their defaults for setter-based filling.
     */
    public PersonalMessage() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Order must match writeToParcel: five Strings, the readFlag int, then url. Changing one side
     * without the other misreads every later field.
     */
    protected PersonalMessage(Parcel in) {
        id = in.readString();
        title = in.readString();
        createTime = in.readString();
        detail = in.readString();
        content = in.readString();
        readFlag = in.readInt();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(createTime);
        dest.writeString(detail);
        dest.writeString(content);
        dest.writeInt(readFlag);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        // No file descriptors in the contents, so 0.
        return 0;
    }

    /**
     * Android finds this static CREATOR by name when unparcelling; newArray builds typed arrays
     * for Parcel array reads.
     */
    public static final Creator<PersonalMessage> CREATOR = new Creator<PersonalMessage>() {
        @Override
        public PersonalMessage createFromParcel(Parcel in) {
            return new PersonalMessage(in);
        }

        @Override
        public PersonalMessage[] newArray(int size) {
            return new PersonalMessage[size];
        }
    };
}
