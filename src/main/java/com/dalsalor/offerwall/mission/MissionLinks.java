package com.dalsalor.offerwall.mission;

/**
 * One stored download of a task app. All four fields stay null until their setters run.
 */
public class MissionLinks {
	private String downloadId;
	private String packageName;
	private String url;
	private String path;

	public String getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(String downloadId) {
		this.downloadId = downloadId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
