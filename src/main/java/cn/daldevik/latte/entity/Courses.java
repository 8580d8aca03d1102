package cn.daldevik.latte.entity;

/**
 * 搜索到的课程: a course in the "courses" part of the search answer.
 */
public class Courses {
	private String courseId;
	private String courseName;
	private String courseIcon;
	private String courseCategory;

	public String getCourseId() {
		return courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public String getCourseIcon() {
		return courseIcon;
	}

	public String getCourseCategory() {
		return courseCategory;
	}
}
