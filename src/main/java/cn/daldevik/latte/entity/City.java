package cn.daldevik.latte.entity;

/**
 * 城市: one row of the city list of a province.
 */
public class City {
	private String name;

	public String getName() {
		return name;
	}
}
