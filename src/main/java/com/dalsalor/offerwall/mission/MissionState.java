package com.dalsalor.offerwall.mission;

import java.util.LinkedHashMap;

/**
 * One step's verification settings. The verify points map activity name to keep time.
 * LinkedHashMap iterates in insertion order, so readers see entries in the order they were put.
 */
class MissionState {
	private LinkedHashMap<String, Integer> verifyPoints;
	private boolean clientVerify;
	private boolean upload;
	private int step;

	public void setStep(int step) {
		this.step = step;
	}

	public void setUpload(boolean upload) {
		this.upload = upload;
	}

	public boolean isClientVerify() {
		return clientVerify;
	}

	public void setClientVerify(boolean clientVerify) {
		this.clientVerify = clientVerify;
	}

	public LinkedHashMap<String, Integer> getVerifyPoints() {
		return verifyPoints;
	}

	public void setVerifyPoints(LinkedHashMap<String, Integer> verifyPoints) {
		this.verifyPoints = verifyPoints;
	}
}
