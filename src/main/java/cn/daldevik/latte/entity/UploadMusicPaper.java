package cn.daldevik.latte.entity;

/**
 * 我上传的乐谱: a score I uploaded. praiseCount is the like count as text.
 */
public class UploadMusicPaper {
	private String id;
	private String opernName;
	private String opernCategory;
	private String composer;
	private String praiseCount;

	public String getId() {
		return id;
	}

	public String getOpernName() {
		return opernName;
	}

	public String getOpernCategory() {
		return opernCategory;
	}

	public String getComposer() {
		return composer;
	}

	public String getPraiseCount() {
		return praiseCount;
	}
}
