/*
 * Holds a device video's path and thumbnail name, both readable through getters. The file and name
 * can only be set, not read back.
 */
package cn.daldevik.latte.entity;

/**
 * 本地视频: a video file on the device with its thumbnail.
 */
public class LocalVideo {
	private String localUrl;
	private String videoImg;
	private String videoFile;
	private String videoName;

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getVideoImg() {
		return videoImg;
	}

	public void setVideoImg(String videoImg) {
		this.videoImg = videoImg;
	}

	public void setVideoFile(String videoFile) {
		this.videoFile = videoFile;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}
}
