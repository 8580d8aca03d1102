package cn.daldevik.latte.entity;

import java.io.Serializable;

/**
 * 省份: one row of the province list. Serializable, since it is handed to the city screen.
 */
public class Province implements Serializable {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
