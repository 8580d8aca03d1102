/*
 * Holds one order's id, status, creation date, number of courses and total, all as text with
 * getters and setters. It is Serializable, so the whole object can travel as an Intent extra.
 */
package cn.daldevik.latte.entity;

import java.io.Serializable;

/**
 * 我的订单: one order. Serializable, since it is handed to the order detail screen.
 */
public class MyOrder implements Serializable {
	private String id;
	private String transactionStatus;
	private String createdDate;
	private String coursesCount;
	/**
	 * The total is kept as text; parse it before doing any arithmetic.
	 */
	private String total;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTransactionStatus() {
		return transactionStatus;
	}

	public void setTransactionStatus(String transactionStatus) {
		this.transactionStatus = transactionStatus;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getCoursesCount() {
		return coursesCount;
	}

	public void setCoursesCount(String coursesCount) {
		this.coursesCount = coursesCount;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
