package cn.daldevik.latte.entity;

/**
 * 搜索历史: one search term (nr) with the time it was searched (date, epoch milliseconds as
 * text), as SearchDB stores it.
 */
public class History {
	private String id;
	private String nr;
	private String date;

	public History() {
	}

	public History(String nr, String date) {
		this.nr = nr;
		this.date = date;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNr() {
		return nr;
	}

	public void setNr(String nr) {
		this.nr = nr;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
