package cn.daldevik.latte.entity;

/**
 * 一个粉丝: one row of sn/focusinfo/search.do (queryType 1). JsonUtil fills the fields by
 * their JSON keys.
 */
public class Fans {
	private String focusId;
	private String focusName;
	private String focusIcon;
	private String personalized;
	private String attentionStatus;

	public String getFocusId() {
		return focusId;
	}

	public String getFocusName() {
		return focusName;
	}

	public String getFocusIcon() {
		return focusIcon;
	}

	public String getPersonalized() {
		return personalized;
	}

	public String getAttentionStatus() {
		return attentionStatus;
	}

	public void setAttentionStatus(String attentionStatus) {
		this.attentionStatus = attentionStatus;
	}
}
