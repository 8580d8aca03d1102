/*
 * Parses a cart answer of four carts from three providers with JsonUtil, then checks that
 * Group.group makes one GroupContiner per provider name, ordered by where each name first appears,
 * with each group's carts in their original order.
 */
package cn.daldevik.latte.utils;

import static org.junit.Assert.assertEquals;

import cn.daldevik.latte.entity.Cart;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    @Test
    public void groupsCartsByProviderInFirstSeenOrder() throws Exception {
        // The cart screens read the cart answer this way before grouping it.
        String answer = "{\"data\":[{\"id\":\"1\",\"cpName\":\"琴行A\"},{\"id\":\"2\",\"cpName\":\"琴行B\"},"
                + "{\"id\":\"3\",\"cpName\":\"琴行A\"},{\"id\":\"4\",\"cpName\":\"琴行C\"}]}";
        List<Cart> carts = new ArrayList<Cart>();
        // The loop reads each element as Object, so it is cast to Cart before going into the list
        // that group takes.
        for (Object o : new JsonUtil(answer).getList("data", Cart.class)) {
            carts.add((Cart) o);
        }

        List<GroupContiner> groups = new Group().group(carts);

        // Providers A, B, A, C give three groups, not four: the later A joins the first group, so
        // A holds ids 1 and 3, B holds 2 and C holds 4.
        assertEquals(3, groups.size());
        assertEquals("琴行A", groups.get(0).getObjectCpName());
        assertEquals(2, groups.get(0).getMyObjectList().size());
        assertEquals("1", groups.get(0).getMyObjectList().get(0).getId());
        assertEquals("3", groups.get(0).getMyObjectList().get(1).getId());
        assertEquals("琴行B", groups.get(1).getObjectCpName());
        assertEquals("2", groups.get(1).getMyObjectList().get(0).getId());
        assertEquals("琴行C", groups.get(2).getObjectCpName());
        assertEquals(1, groups.get(2).getMyObjectList().size());
    }
}
