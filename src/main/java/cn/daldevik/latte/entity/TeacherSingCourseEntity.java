package cn.daldevik.latte.entity;

/**
 * 名师唱推荐: a course recommended beside a teacher's singing video.
 */
public class TeacherSingCourseEntity {
	private String recommendId;
	private String recommendName;
	private String recommendIcon;

	public String getRecommendId() {
		return recommendId;
	}

	public String getRecommendName() {
		return recommendName;
	}

	public String getRecommendIcon() {
		return recommendIcon;
	}
}
