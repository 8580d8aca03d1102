/*
 * Splits a list of carts into groups that share the same cpName, consuming the input, so the
 * passed list is empty on return. Groups follow first appearance and keep their carts' order: [A1,
 * B1, A2] becomes A:[A1, A2], B:[B1].
 */
package cn.daldevik.latte.utils;

import cn.daldevik.latte.entity.Cart;

import java.util.ArrayList;
import java.util.List;

public class Group {
	public List<GroupContiner> group(List<Cart> target){
		List<GroupContiner> groups=new ArrayList<GroupContiner>();
		Cart myObject;
		while (!target.isEmpty()) {
			myObject=target.get(0);
			target.remove(myObject);
			GroupContiner gc=new GroupContiner();
			gc.getMyObjectList().add(myObject);
			gc.setObjectCpName(myObject.getCpName());
			int j = 0;
			while (j < target.size()) {
				Cart anotherObject=target.get(j);
				if (anotherObject.getCpName().equals(myObject.getCpName())) {
					gc.getMyObjectList().add(anotherObject);
					// removal shifts the next element to index j, so j stays
					target.remove(anotherObject);
					continue;
				}
				j++;
			}
			groups.add(gc);
		}
		return groups;
	}
}
