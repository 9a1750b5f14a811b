package com.dalsalor.offerwall.mission;

/**
 * Holder for one link entry. All four fields stay null until their setters run.
 */
public class MissionLinks {
	private String url;
	private String label;
	private String tag;
	private String code;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
