package cn.daldevik.latte.entity;

import java.io.Serializable;

/**
 * 公开课/录播课: a live or recorded course. avgGrade is a decimal and beginDate epoch
 * milliseconds, both as text. Serializable, since screens hand it on in intents.
 */
public class OpenCl implements Serializable {
	private String id;
	private String courseName;
	private String courseIcon;
	private String description;
	private String lecturerId;
	private String lecturerName;
	private String price;
	private String lessonCount;
	private String avgGrade;
	private String gradeTimes;
	private String beginDate;

	public String getId() {
		return id;
	}

	public String getCourseName() {
		return courseName;
	}

	public String getCourseIcon() {
		return courseIcon;
	}

	public void setCourseIcon(String courseIcon) {
		this.courseIcon = courseIcon;
	}

	public String getDescription() {
		return description;
	}

	public String getLecturerId() {
		return lecturerId;
	}

	public String getLecturerName() {
		return lecturerName;
	}

	public String getPrice() {
		return price;
	}

	public String getLessonCount() {
		return lessonCount;
	}

	public String getAvgGrade() {
		return avgGrade;
	}

	public String getGradeTimes() {
		return gradeTimes;
	}

	public String getBeginDate() {
		return beginDate;
	}
}
