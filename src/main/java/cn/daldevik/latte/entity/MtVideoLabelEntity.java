package cn.daldevik.latte.entity;

/**
 * 视频标签: a label a user video can carry.
 */
public class MtVideoLabelEntity {
	private String id;
	private String labelName;

	public String getId() {
		return id;
	}

	public String getLabelName() {
		return labelName;
	}
}
