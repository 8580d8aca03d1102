package cn.daldevik.latte.entity;

/**
 * 直播课时: one lesson of a live course; liveFrom and liveTo are epoch milliseconds as text.
 */
public class CourseLive {
	private String id;
	private String lessonName;
	private String liveFrom;
	private String liveTo;

	public String getId() {
		return id;
	}

	public String getLessonName() {
		return lessonName;
	}

	public String getLiveFrom() {
		return liveFrom;
	}

	public String getLiveTo() {
		return liveTo;
	}
}
