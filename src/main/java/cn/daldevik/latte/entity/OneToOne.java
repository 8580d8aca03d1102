/*
 * Holds a one-to-one course: name, picture, description, lecturer, price, course limit and rating
 * figures, all as text. Only courseIcon can be changed after the object exists; every other field
 * has a getter only.
 */
package cn.daldevik.latte.entity;

import java.io.Serializable;

/**
 * 一对一课程: a one-to-one course. Serializable, since screens hand it on in intents.
 */
public class OneToOne implements Serializable {
	private String id;
	private String courseName;
	private String courseIcon;
	private String description;
	private String lecturerName;
	private String price;
	private String maxCourse;
	/**
	 * avgGrade and gradeTimes are text and must be converted before any rating calculation.
	 */
	private String avgGrade;
	private String gradeTimes;
	private String purchaseQty;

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

	public String getLecturerName() {
		return lecturerName;
	}

	public String getPrice() {
		return price;
	}

	public String getMaxCourse() {
		return maxCourse;
	}

	public String getAvgGrade() {
		return avgGrade;
	}

	public String getGradeTimes() {
		return gradeTimes;
	}

	public String getPurchaseQty() {
		return purchaseQty;
	}
}
