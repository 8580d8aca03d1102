/*
 * Plain serializable data holder: each private field has a getter and setter that store and return
 * the value unchanged, with no validation, copying or conversion. Counts and IDs are ints that
 * read 0 until set, while scores, flags, statuses and dates are Strings that read null until set,
 * so parsing and comparison are left to callers. No field is transient, so Java serialization
 * writes all of them. With no declared serialVersionUID, the runtime derives one from the class
 * structure, so adding or removing a member makes older serialized copies fail to load.
 */
package cn.daldevik.latte.model;

import java.io.Serializable;

/**  
*  
* @Description：比赛作品实体  
*/   
public class CompetitionOpusModel implements Serializable{

	/**
	 * An unset id reads 0, not null, so code that must tell a filled record from an empty one has
	 * to test for 0.
	 */
	private int id;
	/**
	 * Flag held as text: the setter accepts any String, including null, and nothing here maps it
	 * to a boolean.
	 */
	private String isGreat;
	private String opusCategory;
	private String subCategory;
	private String opusTitle;
	private String contestant;
	private String belongTo;
	private String imageFilename;
	private String vedioFilename;
	private String uploadFilename;
	/**
	 * Both scores are text, so comparing them as Strings goes character by character:
	 * "9.5".compareTo("10") is positive because '9' sorts after '1'. Numeric ordering needs
	 * parsing first.
	 */
	private String offLineScore;
	private String totalScore;
	/**
	 * Counts have no bounds check; a negative number passed to setVotes or setVisits is stored and
	 * returned as is.
	 */
	private int votes;
	private int visits;
	/**
	 * Four int links to related records; like id, each reads 0 until its setter runs, so 0 is the
	 * only sign of a missing link.
	 */
	private int competitionId;
	private int subCompetitionSponsorId;
	private int competitionSponsorId;
	private int competitionGroupId;
	/**
	 * Held as a String rather than a boolean, so its meaning depends on the values the data source
	 * puts in it.
	 */
	private String voteFlag;  //是否投票
	
	private String status;
	private String uploadStatus;
	private String bitRateKinds;
	
	private String createdBy;
	/**
	 * Dates are Strings in whatever format they were set with; nothing here parses or compares
	 * them as times.
	 */
	private String createdDate;
	private String updatedBy;
	private String updatedDate;
	private String deletedFlag;
	
	/**
	 * Names kept beside the sponsor IDs above; nothing links a name to its ID, so the two can
	 * disagree when set separately.
	 */
	private String competitionSponsorName;
	private String subCompetitionSponsorName;
	private String orderType;
	private String keyword;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	//是否优秀
	public String getIsGreat() {
		return isGreat;
	}
	public void setIsGreat(String isGreat) {
		this.isGreat = isGreat;
	}
	//作品分类
	public String getOpusCategory() {
		return opusCategory;
	}
	public void setOpusCategory(String opusCategory) {
		this.opusCategory = opusCategory;
	}
	//作品子分类
	public String getSubCategory() {
		return subCategory;
	}
	public void setSubCategory(String subCategory) {
		this.subCategory = subCategory;
	}
	//作品名称
	public String getOpusTitle() {
		return opusTitle;
	}
	public void setOpusTitle(String opusTitle) {
		this.opusTitle = opusTitle;
	}
	//选手名称
	public String getContestant() {
		return contestant;
	}
	public void setContestant(String contestant) {
		this.contestant = contestant;
	}
	//所属单位
	public String getBelongTo() {
		return belongTo;
	}
	public void setBelongTo(String belongTo) {
		this.belongTo = belongTo;
	}
	//作品封面
	public String getImageFilename() {
		return imageFilename;
	}
	public void setImageFilename(String imageFilename) {
		this.imageFilename = imageFilename;
	}
	//视频文件名
	public String getVedioFilename() {
		return vedioFilename;
	}
	public void setVedioFilename(String vedioFilename) {
		this.vedioFilename = vedioFilename;
	}
	//上传文件名
	public String getUploadFilename() {
		return uploadFilename;
	}
	public void setUploadFilename(String uploadFilename) {
		this.uploadFilename = uploadFilename;
	}
	//线下分数
	public String getOffLineScore() {
		return offLineScore;
	}
	public void setOffLineScore(String offLineScore) {
		this.offLineScore = offLineScore;
	}
	//总分
	public String getTotalScore() {
		return totalScore;
	}
	public void setTotalScore(String totalScore) {
		this.totalScore = totalScore;
	}
	//投票数
	public int getVotes() {
		return votes;
	}
	public void setVotes(int votes) {
		this.votes = votes;
	}
	//访问数
	public int getVisits() {
		return visits;
	}
	public void setVisits(int visits) {
		this.visits = visits;
	}
	//比赛ID
	public int getCompetitionId() {
		return competitionId;
	}
	public void setCompetitionId(int competitionId) {
		this.competitionId = competitionId;
	}
	//子比赛主办方ID
	public int getSubCompetitionSponsorId() {
		return subCompetitionSponsorId;
	}
	public void setSubCompetitionSponsorId(int subCompetitionSponsorId) {
		this.subCompetitionSponsorId = subCompetitionSponsorId;
	}
	//比赛主办方ID
	public int getCompetitionSponsorId() {
		return competitionSponsorId;
	}
	public void setCompetitionSponsorId(int competitionSponsorId) {
		this.competitionSponsorId = competitionSponsorId;
	}
	//比赛分组ID
	public int getCompetitionGroupId() {
		return competitionGroupId;
	}
	public void setCompetitionGroupId(int competitionGroupId) {
		this.competitionGroupId = competitionGroupId;
	}
	//作品状态
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	//成片上传状态
	public String getUploadStatus() {
		return uploadStatus;
	}
	public void setUploadStatus(String uploadStatus) {
		this.uploadStatus = uploadStatus;
	}
	//切片比特率类型
	public String getBitRateKinds() {
		return bitRateKinds;
	}
	public void setBitRateKinds(String bitRateKinds) {
		this.bitRateKinds = bitRateKinds;
	}
	//创建人
	public String getCreatedBy() {
		return createdBy;
	}
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	//创建时间
	public String getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
	//修改人
	public String getUpdatedBy() {
		return updatedBy;
	}
	public void setUpdatedBy(String updatedBy) {
		this.updatedBy = updatedBy;
	}
	//修改时间
	public String getUpdatedDate() {
		return updatedDate;
	}
	public void setUpdatedDate(String updatedDate) {
		this.updatedDate = updatedDate;
	}
	//删除标志
	public String getDeletedFlag() {
		return deletedFlag;
	}
	public void setDeletedFlag(String deletedFlag) {
		this.deletedFlag = deletedFlag;
	}
	
	public String getCompetitionSponsorName() {
		return competitionSponsorName;
	}
	public void setCompetitionSponsorName(String competitionSponsorName) {
		this.competitionSponsorName = competitionSponsorName;
	}
	
	public String getSubCompetitionSponsorName() {
		return subCompetitionSponsorName;
	}
	public void setSubCompetitionSponsorName(String subCompetitionSponsorName) {
		this.subCompetitionSponsorName = subCompetitionSponsorName;
	}
	public String getOrderType() {
		return orderType;
	}
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public String getVoteFlag() {
		return voteFlag;
	}
	public void setVoteFlag(String voteFlag) {
		this.voteFlag = voteFlag;
	}
	
	
}
