/*
 * Plain data holder for one task's details: title, app package name, size text, download URL, and
 * level, count, total count and index numbers. It has no logic, and its strings start null and its
 * numbers zero until their setters run.
 */
package com.dalsalor.offerwall.mission;

public class MissionDetail {
	private String title;
	private String packageName;
	private String size;
	private String url;
	private int level;
	private int count;
	private int totalCount;
	private int index;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
