/*
 * Holds the path of one picture, which UploadPictureAdapter loads into a row.
 */
package com.dalsalor.offerwall.mission;

public class PictureItem {
	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
