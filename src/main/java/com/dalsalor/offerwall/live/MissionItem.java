/*
 * Holds one row for MissionAdapter: a numeric id, a title, a price as display text, and a status
 * that the adapter reads as one of the three constants below.
 */
package com.dalsalor.offerwall.live;

public class MissionItem {
    public static final int MISSION_STATUS_UNABLE = 0; //未完成
    public static final int MISSION_STATUS_AVAIL = 1; //可领取
    public static final int MISSION_STATUS_RECEIVED = 2; //已领取

    private int id;
    private String title;
    private String price;
    /**
     * Defaults to 0, which is MISSION_STATUS_UNABLE, until setStatus is called.
     */
    private int status;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return this.price;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return this.status;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }
}
