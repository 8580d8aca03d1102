/*
 * Metronome record bean that also carries the table and column names, TABLE_NAME and the JPQ_
 * constants, used to store it, keeping all values as text.
 */
package cn.daldevik.latte.entity;

public class MetronomeRecord {
	// 表名
	public static final String TABLE_NAME = "jpq_table";
	// 节拍器字段
	public static final String JPQ_ID = "jpq_id";
	public static final String JPQ_SUDU = "jpq_sudu";
	public static final String JPQ_PS = "jpq_ps";
	public static final String JPQ_TYPE = "jpq_type";

	private String id;
	// 速度
	private String sudu;
	// 拍子
	private String ps;
	private String type;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPs() {
		return ps;
	}
	public void setPs(String ps) {
		this.ps = ps;
	}
	public String getSudu() {
		return sudu;
	}
	public void setSudu(String sudu) {
		this.sudu = sudu;
	}
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public MetronomeRecord() {
		super();
	}
	/**
	 * Parameter order is ps, sudu, type, not the field order; id gets no argument and stays null
	 * until setId.
	 */
	public MetronomeRecord(String ps, String sudu, String type) {
		super();
		this.ps = ps;
		this.sudu = sudu;
		this.type = type;
	}
	
}
