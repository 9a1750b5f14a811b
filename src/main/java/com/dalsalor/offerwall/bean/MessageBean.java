/*
 * Gson-mapped message record. SerializedName ties each field to a JSON key, for example id to
 * messageId and ctime to createTime, while readState has no annotation and is set locally.
 * MessageAdapter reads title, createTime, openType, link and content, and uses isRead and
 * setReadState to track whether a message has been opened.
 */
package com.dalsalor.offerwall.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageBean implements Serializable {
    @SerializedName("id")
    private int messageId;
    @SerializedName("receive_id")
    private int receiveId;
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;
    @SerializedName("link")
    private String link;
    @SerializedName("type")
    private int type;
    @SerializedName("open_type")
    private int openType;
    /**
     * Holds seconds; MessageAdapter multiplies it by 1000 before formatting it as a date.
     */
    @SerializedName("ctime")
    private long createTime;

    /**
     * Defaults to 0, which isRead treats as unread; MessageAdapter sets it to 1 when the message
     * is opened.
     */
    private int readState;

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public int getReceiveId() {
        return receiveId;
    }

    public void setReceiveId(int receiveId) {
        this.receiveId = receiveId;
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

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    /**
     * Only exactly 1 counts as read; 0, 2 or -1 all read as unread.
     */
    public boolean isRead() {
        return getReadState() == 1;
    }
}
