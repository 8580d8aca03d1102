/*
 * Holds one group built by Group: the shared cpName and the carts that carry it.
 */
package cn.daldevik.latte.utils;

import cn.daldevik.latte.entity.Cart;

import java.util.ArrayList;
import java.util.List;

public class GroupContiner {
	private String objectCpName=new String();//分组依据
	//存放有相同属性的购物车条目的集合
	private List<Cart> myObjectList=new ArrayList<Cart>();
	/**
	 * Returns the live list, which Group appends to directly.
	 */
	public List<Cart> getMyObjectList() {
		return myObjectList;
	}
	public void setMyObjectList(List<Cart> myObjectList) {
		this.myObjectList = myObjectList;
	}
	public String getObjectCpName() {
		return objectCpName;
	}
	public void setObjectCpName(String objectCpName) {
		this.objectCpName = objectCpName;
	}

}
