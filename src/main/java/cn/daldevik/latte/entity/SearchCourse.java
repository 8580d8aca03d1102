/*
 * Holds one course search result as plain strings, exposed read-only through getters.
 */
package cn.daldevik.latte.entity;

/**
 * 课程搜索结果: one row of the course search.
 */
public class SearchCourse {
	private String courseId;
	private String courseName;
	private String courseIcon;
	private String courseCategory;
	private String lecturerName;
	/**
	 * playTimes is text like every other field, so nothing here checks that it is a number.
	 */
	private String playTimes;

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

	public String getLecturerName() {
		return lecturerName;
	}

	public String getPlayTimes() {
		return playTimes;
	}
}
