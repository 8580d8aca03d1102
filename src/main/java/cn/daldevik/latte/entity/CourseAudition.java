package cn.daldevik.latte.entity;

/**
 * 试听课时: one lesson of a recorded course.
 */
public class CourseAudition {
	private String videoName;

	public String getVideoName() {
		return videoName;
	}
}
