/*
 * Holds a contest video entry and its uploader's details, all as read-only strings, including the
 * flags and counts.
 */
package cn.daldevik.latte.entity;

/**
 * 比赛视频: a contest video (cvc opus). hasFlowers and currentTerm are "true"/"false";
 * createdDate is epoch milliseconds as text.
 */
public class VideoCtEntity {
	private String id;
	private String opusTitle;
	private String opusCover;
	private String opusCode;
	private String userName;
	private String userIcon;
	private String createdBy;
	/**
	 * Parsing this text with Long.parseLong gives the epoch milliseconds to build a date from; an
	 * empty or null value makes that throw.
	 */
	private String createdDate;
	private String focusStatus;
	/**
	 * The flags are strings, so test them with "true".equals(...) rather than treating them as
	 * booleans; a null flag then reads as false.
	 */
	private String hasFlowers;
	private String currentTerm;
	/**
	 * flowers and visits are counts held as text.
	 */
	private String flowers;
	private String visits;

	public String getId() {
		return id;
	}

	public String getOpusTitle() {
		return opusTitle;
	}

	public String getOpusCover() {
		return opusCover;
	}

	public String getOpusCode() {
		return opusCode;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public String getFocusStatus() {
		return focusStatus;
	}

	public String getHasFlowers() {
		return hasFlowers;
	}

	public String getCurrentTerm() {
		return currentTerm;
	}

	public String getFlowers() {
		return flowers;
	}

	public String getVisits() {
		return visits;
	}
}
