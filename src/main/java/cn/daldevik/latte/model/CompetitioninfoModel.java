/*
 * Holds a contest's id, name, cover and link path as strings, exposed through getters only.
 */
package cn.daldevik.latte.model;

/**
 * 比赛信息: one contest of the event list.
 */
public class CompetitioninfoModel {
	private String id;
	private String competitionName;
	private String cover;
	private String urlPath;

	public String getId() {
		return id;
	}

	public String getCompetitionName() {
		return competitionName;
	}

	public String getCover() {
		return cover;
	}

	public String getUrlPath() {
		return urlPath;
	}
}
