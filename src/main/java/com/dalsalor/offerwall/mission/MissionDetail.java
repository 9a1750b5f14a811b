package com.dalsalor.offerwall.mission;

/**
 * Plain holder for one mission's detail fields. Strings stay null and the four counters stay zero
 * until their setters run. Only some fields have getters.
 */
public class MissionDetail {
	private String title;
	private String iconUrl;
	private String subtitle;
	private String description;
	private int state;
	private int count;
	private int total;
	private int index;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
