/*
 * Data for one task history entry as MissionHistoryAdapter shows it. It holds the ids of the task
 * and of the user's run of it, the task type, and display text for name, price, finish and step.
 * Price is kept as text and fed into a string format rather than computed on.
 */
package com.dalsalor.offerwall.mission;

public class MissionItem {
	/**
	 * MissionHistoryAdapter treats 1 as completed and every other value, including the default 0,
	 * as failed.
	 */
	private int status;
	private String userMissionId;
	private String imageUrl;
	private String name;
	private String price;
	private String finishText;
	private String finishTime;
	private String missionId;
	private int missionType;
	private String stepName;

	public String getMissionId() {
		return missionId;
	}

	public void setMissionId(String missionId) {
		this.missionId = missionId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUserMissionId() {
		return userMissionId;
	}

	public void setUserMissionId(String userMissionId) {
		this.userMissionId = userMissionId;
	}

	public void setMissionType(int missionType) {
		this.missionType = missionType;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}

	public void setFinishText(String finishText) {
		this.finishText = finishText;
	}

	public String getFinishText() {
		return finishText;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	public int getMissionType() {
		return missionType;
	}

	public void setStepName(String stepName) {
		this.stepName = stepName;
	}

	public String getStepName() {
		return stepName;
	}
}
