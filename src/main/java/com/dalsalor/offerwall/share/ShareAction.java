/*
 * Common entry point: each implementation shares with whatever its constructor was given.
 */
package com.dalsalor.offerwall.share;

public interface ShareAction {
	public void share();
}
