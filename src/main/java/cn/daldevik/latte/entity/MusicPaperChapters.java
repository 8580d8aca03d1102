/*
 * Serializable chapter bean tying an id and opernId to a score name and its list of
 * MusicPaperFiles.
 */
package cn.daldevik.latte.entity;

import java.io.Serializable;
import java.util.List;

public class MusicPaperChapters implements Serializable {

	private String id;
	private String opernId;
	private String scoreName;
	private List<MusicPaperFiles> files;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOpernId() {
		return opernId;
	}

	public void setOpernId(String opernId) {
		this.opernId = opernId;
	}

	public List<MusicPaperFiles> getFiles() {
		return files;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list show here;
	 * serializing needs a serializable list.
	 */
	public void setFiles(List<MusicPaperFiles> files) {
		this.files = files;
	}

	public String getScoreName() {
		return scoreName;
	}

	public void setScoreName(String scoreName) {
		this.scoreName = scoreName;
	}
}
