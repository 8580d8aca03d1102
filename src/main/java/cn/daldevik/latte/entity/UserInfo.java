/*
 * Holds a user's profile as strings. Most fields have both a getter and a setter, so screens can
 * edit a copy and pass it on. The follow count, the fan count and the category have only getters.
 */
package cn.daldevik.latte.entity;

import java.io.Serializable;

/**
 * 用户信息: a user's profile. category "G" is a student; sex is "M" or "F". Serializable,
 * since screens hand it on in intents and bundles.
 */
public class UserInfo implements Serializable {
	/**
	 * The id is kept as text, like the numeric-looking age and counts below.
	 */
	private String id;
	private String userName;
	private String nickname;
	private String icon;
	private String sex;
	/**
	 * The age is text, so any arithmetic on it needs parsing first and fails on a non-numeric
	 * value.
	 */
	private String age;
	private String email;
	private String phone;
	private String qq;
	private String microblog;
	private String personalized;
	/**
	 * The province and city are kept only by name; no province or city id is stored, unlike
	 * Province, which has an id.
	 */
	private String provinceName;
	private String cityName;
	/**
	 * focusNumer, fansNumber and category have no setters, so within this class they can only be
	 * read, never edited.
	 */
	private String focusNumer;
	private String fansNumber;
	private String category;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getMicroblog() {
		return microblog;
	}

	public void setMicroblog(String microblog) {
		this.microblog = microblog;
	}

	public String getPersonalized() {
		return personalized;
	}

	public void setPersonalized(String personalized) {
		this.personalized = personalized;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getFocusNumer() {
		return focusNumer;
	}

	public String getFansNumber() {
		return fansNumber;
	}

	/**
	 * Comparing with "G" tells whether the user is a student; a null category is not "G".
	 */
	public String getCategory() {
		return category;
	}
}
