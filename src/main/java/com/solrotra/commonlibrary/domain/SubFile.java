/*
 * Attachment record with a file name, file type and address, all Strings. It is Parcelable:
 * writeToParcel writes fileName, fileType and url in that order, and the Parcel constructor reads
 * them back in the same order.
 */
package com.solrotra.commonlibrary.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 留言附件
 */
public class SubFile implements Parcelable {

    private String fileName;
    private String fileType;
    private String url;

    /**
     * Kept for setter-based filling; fields start null.
     */
    public SubFile() {
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    protected SubFile(Parcel in) {
        fileName = in.readString();
        fileType = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(fileType);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    /**
     * Android locates this static CREATOR by name to rebuild instances; newArray supports typed
     * array reads.
     */
    public static final Creator<SubFile> CREATOR = new Creator<SubFile>() {
        @Override
        public SubFile createFromParcel(Parcel in) {
            return new SubFile(in);
        }

        @Override
        public SubFile[] newArray(int size) {
            return new SubFile[size];
        }
    };
}
