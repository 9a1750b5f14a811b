package com.dalsalor.offerwall.mission;

import java.util.LinkedHashMap;

/**
 * Rewards keyed by string. LinkedHashMap iterates in insertion order, so readers see entries in
 * the order they were put.
 */
class MissionState {
	private LinkedHashMap<String, Integer> rewards;
	private boolean finished;
	private boolean enabled;
	private int count;

	public void setCount(int count) {
		this.count = count;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public LinkedHashMap<String, Integer> getRewards() {
		return rewards;
	}

	public void setRewards(LinkedHashMap<String, Integer> rewards) {
		this.rewards = rewards;
	}
}
