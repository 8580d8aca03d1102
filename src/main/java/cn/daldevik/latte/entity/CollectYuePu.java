/*
 * Holds a collected score's name and category, readable through getters only.
 */
package cn.daldevik.latte.entity;

/**
 * 收藏的乐谱: a collected score.
 */
public class CollectYuePu {
	private String opernName;
	private String opernCategory;

	public String getOpernName() {
		return opernName;
	}

	public String getOpernCategory() {
		return opernCategory;
	}
}
