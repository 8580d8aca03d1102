package cn.daldevik.latte.entity;

/**
 * 一个我关注的人: one row of sn/focusinfo/search.do (queryType 2). JsonUtil fills the
 * fields by their JSON keys.
 */
public class Attention {
	private String byFocusId;
	private String byFocusName;
	private String byFocusIcon;
	private String personalized;
	private String attentionStatus;

	public String getByFocusId() {
		return byFocusId;
	}

	public String getByFocusName() {
		return byFocusName;
	}

	public String getByFocusIcon() {
		return byFocusIcon;
	}

	public String getPersonalized() {
		return personalized;
	}

	public String getAttentionStatus() {
		return attentionStatus;
	}
}
