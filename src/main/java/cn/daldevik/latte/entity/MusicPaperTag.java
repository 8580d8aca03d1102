package cn.daldevik.latte.entity;

/**
 * 乐谱分类: a score category.
 */
public class MusicPaperTag {
	private String categoryName;

	public String getCategoryName() {
		return categoryName;
	}
}
