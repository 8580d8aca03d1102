/*
 * Checks that SearchDB's search history refuses repeated entries and null, keeps at most twenty
 * entries and drops the oldest first. Each test starts from a history emptied through the
 * singleton.
 */
package cn.daldevik.latte.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.daldevik.latte.entity.History;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchDBTest {
    private SearchDB db;

    @Before
    public void emptyHistory() {
        db = SearchDB.getInstance(RuntimeEnvironment.getApplication());
        db.deleteData();
    }

    @Test
    public void keepsTheNewestTwentySearchesWithoutDuplicates() {
        // Twenty-one distinct entries are each accepted.
        for (int i = 1; i <= 21; i++) {
            assertTrue(db.insertone(new History("钢琴" + i, String.valueOf(i))));
        }
        // "钢琴5" is already stored, so it is refused even though its second value is new.
        assertFalse(db.insertone(new History("钢琴5", "22")));

        ArrayList<History> history = db.queryWb();
        // Twenty remain: the 21st insert dropped the oldest, "钢琴1", so the list runs from "钢琴2" to
        // "钢琴21".
        assertEquals(20, history.size());
        assertEquals("钢琴2", history.get(0).getNr());
        assertEquals("钢琴21", history.get(19).getNr());
        int fives = 0;
        for (History h : history) {
            fives += "钢琴5".equals(h.getNr()) ? 1 : 0;
        }
        // The refused repeat added no second "钢琴5".
        assertEquals(1, fives);
    }

    @Test
    public void nothingIsStoredForNoEntry() {
        // A null entry is refused and nothing is stored.
        assertFalse(db.insertone(null));
        assertTrue(db.queryWb().isEmpty());
    }
}
