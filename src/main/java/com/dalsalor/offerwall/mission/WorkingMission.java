package com.dalsalor.offerwall.mission;

/**
 * One in-progress mission row. The today flag defaults to false. WorkingMissionAdapter consults it
 * only for the first entry, where it swaps in the prompt layout.
 */
public class WorkingMission {
    private String icon;
    private String name;
    private String price;
    private String description;
    private String dayLabel;
    private String orderId;
    private String userId;
    private String imageUrl;
    private int rewardType;
    private int missionId;
    private boolean today = false;
    private int count;

    public int getMissionId() {
        return missionId;
    }

    public void setDayLabel(String dayLabel) {
        this.dayLabel = dayLabel;
    }

    public void setToday(boolean today) {
        this.today = today;
    }

    public void setMissionId(int missionId) {
        this.missionId = missionId;
    }

    /**
     * Compared exactly against a literal in WorkingMissionAdapter to pick the description colour.
     * A null label falls to grey.
     */
    public String getDayLabel() {

        return dayLabel;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Stored separately from imageUrl. The adapter loads imageUrl, not this value, as the logo.
     */
    public String getIcon() {

        return icon;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public boolean isToday() {
        return today;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public int getRewardType() {
        return rewardType;
    }
}
