/*
 * Holds one teacher's singing video together with the teacher's profile, as read-only strings.
 */
package cn.daldevik.latte.entity;

/**
 * 名师唱: a teacher's singing video with the teacher's profile.
 */
public class TeacherSingEntity {
	private String videoTitle;
	private String videoCover;
	private String videoCode;
	/**
	 * The mentor, mentorIcon, specialSkill and introduce fields describe the teacher rather than
	 * the video.
	 */
	private String mentor;
	private String mentorIcon;
	private String specialSkill;
	private String introduce;

	public String getVideoTitle() {
		return videoTitle;
	}

	public String getVideoCover() {
		return videoCover;
	}

	public String getVideoCode() {
		return videoCode;
	}

	public String getMentor() {
		return mentor;
	}

	public String getMentorIcon() {
		return mentorIcon;
	}

	public String getSpecialSkill() {
		return specialSkill;
	}

	public String getIntroduce() {
		return introduce;
	}
}
