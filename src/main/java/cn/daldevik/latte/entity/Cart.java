package cn.daldevik.latte.entity;

import java.io.Serializable;

/**
 * 购物车条目: one course in the cart, grouped by cpName (the provider). Price and amount are
 * decimal and integer text. Serializable, since a list of them goes to the payment screen.
 */
public class Cart implements Serializable {
	private String id;
	private String cpId;
	private String cpName;
	private String courseName;
	private String courseIcon;
	private String courseCategory;
	private String price;
	private String amount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCpId() {
		return cpId;
	}

	public String getCpName() {
		return cpName;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getCourseIcon() {
		return courseIcon;
	}

	public void setCourseIcon(String courseIcon) {
		this.courseIcon = courseIcon;
	}

	public String getCourseCategory() {
		return courseCategory;
	}

	public void setCourseCategory(String courseCategory) {
		this.courseCategory = courseCategory;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
