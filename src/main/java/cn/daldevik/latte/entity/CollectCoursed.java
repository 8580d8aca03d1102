package cn.daldevik.latte.entity;

/**
 * 收藏的课程: a collected course. courseCategory is "O" (one to one), "L" (live) or "R"
 * (recorded).
 */
public class CollectCoursed {
	private String courseId;
	private String courseName;
	private String courseIcon;
	private String courseCategory;
	private String lecturerName;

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
}
