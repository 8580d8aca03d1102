/*
 * Holds one opus's title, media address and cover address as strings, exposed through getters
 * only.
 */
package cn.daldevik.latte.model;

/**
 * 选手作品: a competitor's opus, read from HucmCompetitorModel.competitorOpus.
 */
public class HucmOpusModel {
	private String mediaTitle;
	private String mediaUrl;
	private String mediaCoverUrl;

	public String getMediaTitle() {
		return mediaTitle;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public String getMediaCoverUrl() {
		return mediaCoverUrl;
	}
}
