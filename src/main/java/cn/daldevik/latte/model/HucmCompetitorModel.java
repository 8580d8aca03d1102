package cn.daldevik.latte.model;

/**
 * 选手: a contest competitor. score and votes are numbers as text, "null" when unset;
 * competitorOpus is JSON text (HucmOpusModel); hasVote "Y" means voted, voteFlag "N" that
 * voting has ended.
 */
public class HucmCompetitorModel {
	private String competitorName;
	private String icon;
	private String schoolName;
	private String competitionCollegeName;
	private String competitorClass;
	private String score;
	private String votes;
	private String evaluate;
	private String hasVote;
	private String voteFlag;
	private String competitorOpus;

	public String getCompetitorName() {
		return competitorName;
	}

	public String getIcon() {
		return icon;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public String getCompetitionCollegeName() {
		return competitionCollegeName;
	}

	public String getCompetitorClass() {
		return competitorClass;
	}

	public String getScore() {
		return score;
	}

	public String getVotes() {
		return votes;
	}

	public String getEvaluate() {
		return evaluate;
	}

	public String getHasVote() {
		return hasVote;
	}

	public String getVoteFlag() {
		return voteFlag;
	}

	public String getCompetitorOpus() {
		return competitorOpus;
	}
}
