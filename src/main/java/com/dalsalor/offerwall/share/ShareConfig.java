/*
 * Keeps one process-wide set of share texts for QQ, QZone, WeChat and Moments, plus invite
 * details, filled from a server JSON reply. loadFromJson copies values into the singleton through
 * private setters, and other code reads them through getters. Until a load succeeds, the strings
 * are empty and the two status fields hold 2 and 1.
 */
package com.dalsalor.offerwall.share;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareConfig {

	/**
	 * Created lazily by getInstance and never replaced, so every caller sees the same fields.
	 */
	private static ShareConfig instance;
	private String qqUrl = "";
	private String qqImageUrl = "";
	private String qqTitle = "";
	private String qqDesc = "";
	private String qzoneUrl = "";
	private String qzoneImageUrl = "";
	private String qzoneTitle = "";
	private String qzoneDesc = "";
	private String weixinUrl = "";
	private String weixinImageUrl = "";
	private String weixinTitle = "";
	private String weixinDesc = "";
	private String momentsUrl = "";
	private String momentsImageUrl = "";
	private String momentsTitle = "";
	private String momentsDesc = "";
	private String inviteCode = "";
	/**
	 * Defaults used until loadFromJson overwrites them from invite_status and
	 * invite_exchange_status.
	 */
	private int inviteStatus = 2;
	private int inviteExchangeStatus = 1;
	private String bannerImage = "";
	private String inviteReward = "";
	private String inviteExchangeTips = "";

	private ShareConfig() {
	}

	/**
	 * synchronized makes the null check and the construction one step, so two threads calling at
	 * once cannot create two instances.
	 */
	public static synchronized ShareConfig getInstance() {
		if (null == instance) {
			instance = new ShareConfig();
		}
		return instance;
	}

	/**
	 * Expects msg with qq, qzone, weixin and moments objects, and a sibling invite object. Each
	 * get call throws JSONException when its key is absent, which ends the load at that point:
	 * fields set before it keep the new values, the rest keep what they had, and the exception is
	 * only printed. For example, a reply with no qzone object updates the four QQ fields and
	 * nothing else.
	 */
	public void loadFromJson(final JSONObject json) {
		try {
			final JSONObject msgJson = json.getJSONObject("msg");
			final JSONObject qqJson = msgJson.getJSONObject("qq");
			setQqUrl(qqJson.getString("url"));
			setQqImageUrl(qqJson.getString("image_url"));
			setQqTitle(qqJson.getString("title"));
			setQqDesc(qqJson.getString("desc"));
			final JSONObject qzoneJson = msgJson.getJSONObject("qzone");
			// Only desc is taken from the qzone object.
			setQzoneDesc(qzoneJson.getString("desc"));
			final JSONObject wxJson = msgJson.getJSONObject("weixin");
			setWeixinUrl(wxJson.getString("url"));
			setWeixinImageUrl(wxJson.getString("image_url"));
			setWeixinTitle(wxJson.getString("title"));
			setWeixinDesc(wxJson.getString("desc"));
			final JSONObject momentsJson = msgJson.getJSONObject("moments");
			setMomentsUrl(momentsJson.getString("url"));
			setMomentsImageUrl(momentsJson.getString("image_url"));
			setMomentsTitle(momentsJson.getString("title"));
			setMomentsDesc(momentsJson.getString("desc"));
			// invite sits beside msg, not inside it, so it is read from the outer json.
			final JSONObject inviteJson = json.getJSONObject("invite");
			setInviteCode(inviteJson.getString("invite_code"));
			setInviteStatus(inviteJson.getInt("invite_status"));
			setInviteExchangeStatus(inviteJson.getInt("invite_exchange_status"));
			setBannerImage(inviteJson.getString("banner_image"));
			setInviteReward(inviteJson.getString("invite_reward"));
			setInviteExchangeTips(inviteJson.getString("invite_exchange_tips"));
		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Setters stay private so only loadFromJson writes the loaded fields.
	 */
	private void setQqUrl(final String url) {
		this.qqUrl = url;
	}

	public String getQqUrl() {
		return this.qqUrl;
	}

	private void setQqImageUrl(final String imageUrl) {
		this.qqImageUrl = imageUrl;
	}

	public String getQqImageUrl() {
		return this.qqImageUrl;
	}

	private void setQqTitle(final String title) {
		this.qqTitle = title;
	}

	public String getQqTitle() {
		return this.qqTitle;
	}

	private void setQqDesc(final String desc) {
		this.qqDesc = desc;
	}

	public String getQqDesc() {
		return this.qqDesc;
	}

	private void setQzoneDesc(final String desc) {
		this.qzoneDesc = desc;
	}

	public String getQzoneDesc() {
		return this.qzoneDesc;
	}

	private void setWeixinUrl(final String url) {
		this.weixinUrl = url;
	}

	public String getWeixinUrl() {
		return this.weixinUrl;
	}

	private void setWeixinImageUrl(final String imageUrl) {
		this.weixinImageUrl = imageUrl;
	}

	public String getWeixinImageUrl() {
		return this.weixinImageUrl;
	}

	private void setWeixinTitle(final String title) {
		this.weixinTitle = title;
	}

	public String getWeixinTitle() {
		return this.weixinTitle;
	}

	private void setWeixinDesc(final String desc) {
		this.weixinDesc = desc;
	}

	public String getWeixinDesc() {
		return this.weixinDesc;
	}

	private void setMomentsUrl(final String url) {
		this.momentsUrl = url;
	}

	public String getMomentsUrl() {
		return this.momentsUrl;
	}

	private void setMomentsImageUrl(final String imageUrl) {
		this.momentsImageUrl = imageUrl;
	}

	public String getMomentsImageUrl() {
		return this.momentsImageUrl;
	}

	private void setMomentsTitle(final String title) {
		this.momentsTitle = title;
	}

	private void setMomentsDesc(final String desc) {
		this.momentsDesc = desc;
	}

	public String getMomentsDesc() {
		return this.momentsDesc;
	}

	private void setInviteCode(final String code) {
		this.inviteCode = code;
	}

	public String getInviteCode() {
		return this.inviteCode;
	}

	private void setInviteStatus(final int status) {
		this.inviteStatus = status;
	}

	public int getInviteStatus() {
		return this.inviteStatus;
	}

	/**
	 * Public, unlike the other setters, so code outside this class can change the exchange status
	 * after a load; getInviteExchangeStatus then returns that value.
	 */
	public void setInviteExchangeStatus(final int status) {
		this.inviteExchangeStatus = status;
	}

	public int getInviteExchangeStatus() {
		return this.inviteExchangeStatus;
	}

	private void setBannerImage(final String image) {
		this.bannerImage = image;
	}

	private void setInviteReward(final String reward) {
		this.inviteReward = reward;
	}

	public String getInviteReward() {
		return this.inviteReward;
	}

	private void setInviteExchangeTips(final String tips) {
		this.inviteExchangeTips = tips;
	}

	public String getInviteExchangeTips() {
		return this.inviteExchangeTips;
	}
}
