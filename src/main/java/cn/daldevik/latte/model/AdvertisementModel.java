/*
 * Holds one home-page slide as strings read through getters. The icon is the only field with a
 * setter, so it is the one value that can be replaced after the object is filled.
 */
package cn.daldevik.latte.model;

/**
 * 首页广告: one slide of the home page. recommendSet is JSON text.
 */
public class AdvertisementModel {
	private String recommendId;
	private String recommendName;
	private String recommendIcon;
	private String recommendHref;
	private String recommendSet;
	private String linkingOut;

	public String getRecommendId() {
		return recommendId;
	}

	public String getRecommendName() {
		return recommendName;
	}

	public String getRecommendIcon() {
		return recommendIcon;
	}

	public void setRecommendIcon(String recommendIcon) {
		this.recommendIcon = recommendIcon;
	}

	public String getRecommendHref() {
		return recommendHref;
	}

	public String getRecommendSet() {
		return recommendSet;
	}

	public String getLinkingOut() {
		return linkingOut;
	}
}
