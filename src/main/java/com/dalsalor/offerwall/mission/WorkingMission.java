/*
 * Data for one in-progress task row in WorkingMissionAdapter, holding task and user-run ids, type,
 * name, price, description and logo URL. It also groups rows by day through a day index, a day
 * label and a day amount. The today flag, false by default, marks an entry that the adapter shows
 * as the empty-today row when it is first in the list.
 */
package com.dalsalor.offerwall.mission;

public class WorkingMission {
    /**
     * Kept as text, like the price, and handed back unchanged.
     */
    private String dayAmount;
    private String name;
    private String price;
    private String description;
    /**
     * The adapter colours the description by comparing this label with a fixed today text,
     * independently of the today flag.
     */
    private String dayLabel;
    private String missionId;
    private String userMissionId;
    private String imageUrl;
    private int missionType;
    private int dayIndex;
    /**
     * Only checked for the entry at position 0, so a today entry elsewhere binds as a normal row.
     */
    private boolean today = false;
    private int count;

    public int getDayIndex() {
        return dayIndex;
    }

    public void setDayLabel(String dayLabel) {
        this.dayLabel = dayLabel;
    }

    public void setToday(boolean today) {
        this.today = today;
    }

    public void setDayIndex(int dayIndex) {
        this.dayIndex = dayIndex;
    }

    public String getDayLabel() {

        return dayLabel;
    }

    public void setDayAmount(String dayAmount) {
        this.dayAmount = dayAmount;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * The day's total price, shown in the section header.
     */
    public String getDayAmount() {

        return dayAmount;
    }

    public void setMissionId(String missionId) {
        this.missionId = missionId;
    }

    public void setMissionType(int missionType) {
        this.missionType = missionType;
    }

    public boolean isToday() {
        return today;
    }

    public void setUserMissionId(String userMissionId) {
        this.userMissionId = userMissionId;
    }

    public String getMissionId() {
        return missionId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUserMissionId() {
        return userMissionId;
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

    public int getMissionType() {
        return missionType;
    }
}
