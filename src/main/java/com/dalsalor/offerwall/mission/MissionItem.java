package com.dalsalor.offerwall.mission;

/**
 * One mission-history row. MissionHistoryAdapter treats only status 1 as completed, so the default
 * 0 is not. Price stays a string and is inserted as-is into a format resource.
 */
public class MissionItem {
	private int status;
	private String type;
	private String imageUrl;
	private String name;
	private String price;
	private String finishText;
	private String remark;
	private String missionCode;
	private int count;
	private String stepName;

	public String getMissionCode() {
		return missionCode;
	}

	public void setMissionCode(String missionCode) {
		this.missionCode = missionCode;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCount(int count) {
		this.count = count;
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

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getCount() {
		return count;
	}

	public void setStepName(String stepName) {
		this.stepName = stepName;
	}

	public String getStepName() {
		return stepName;
	}
}
